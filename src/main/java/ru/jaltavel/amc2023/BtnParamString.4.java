/*
 * A parameter button that, on each click, either forwards a navigation or command request or opens
 * a modal dialog to edit one entry of GlobalParam.param. The branch is chosen by mpool_param_type.
 * The dialogs cover a seek bar, minus/plus stepping, a date/time editor, a checkbox single choice,
 * keyboard number or text entry, a reset action, a calibration start/stop and a password prompt.
 * They share this instance's working fields (temp_val and its companions, check_pos,
 * check_box_list, the long-press flags, the handlers). Confirmed results go out through the static
 * loc_callback, usually after SetState(1) marks the parameter.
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
 * A RelativeLayout subclass, so the button is itself a view; the context passed to the constructor
 * is also used to build every dialog and checkbox this class creates.
 */
public class BtnParamString extends RelativeLayout {

    /**
     * Holds a reference to this view; it is assigned as the constructor's last step.
     */
    private View tmp_obj;

    /**
     * Index into GlobalParam.param used by nearly every dialog branch to read and write the edited
     * value; the date/time and language branches also read fixed indices 39 to 45.
     */
    private int mpool_param_id;
    private String mpool_param_name;
    /**
     * Selects the onClick branch. The values handled are 0, 1, 2, 8, 10, 12, 13, 17, 18, 19, 20,
     * 21, 22, 32, 33, 34 and 35; for any other value a click does nothing.
     */
    private int mpool_param_type;

    /**
     * Labels for the checkbox dialogs of types 19, 32 and 35. Its length sets how many checkboxes
     * are built, and the box at position i stands for value i.
     */
    private String[] mpool_param_str_list;

    /**
     * Type 35 only: true when the stored value carries the +100 INV offset or the INV box is
     * ticked; it is read by that dialog's confirm handler.
     */
    private boolean fl_in_inv;

    /**
     * Starting number for the type 18 keyboard dialog; that branch seeds both the editor text and
     * temp_val from this field rather than from GlobalParam.
     */
    private int mpool_param_val;
    /**
     * Amount added or subtracted per short press in types 2, 12 and 17. Each open of types 1, 2,
     * 12, 17 and 21 overwrites it with GetStep(), and type 18 forces it to 1.
     */
    private int mpool_param_step = 1;

    /**
     * Input type, filters and key listener applied to the EditText of types 18, 20, 21 and 33;
     * whatever these hold at click time is what the editor gets.
     */
    private int mInputType;
    private InputFilter[] mFilterArray;
    private KeyListener mKeyListener;
    private String mpool_param_val_str = "";

    public final String TAG = "BtnParamString";

    /**
     * Static, so one callback serves every BtnParamString instance; whichever object was stored
     * here last receives all callingBack, callingBackString, callingBackCommand and
     * callingBackGoto calls.
     */
    private static InterfaceBtnParamString loc_callback;

    /**
     * Set to 300 when a type 12 calibration is started from its dialog.
     */
    private int cnt_timeout_delay_calibr = 0;

    /**
     * Replaced by a new Handler each time a type 2, 8, 12, 17 or 20 dialog opens, so it always
     * refers to the most recently opened dialog; created inside onClick, it binds to the UI
     * thread's looper.
     */
    private Handler handler_view_val;
    /**
     * Info label of the type 12 calibration dialog, hidden on open and shown with a status text
     * once calibration starts.
     */
    private TextView TV_dlg_info;

    /**
     * Reference to the latest dialog opened by types 2, 8, 12, 13, 17, 18, 20, 21 or 33; types 1,
     * 10, 19, 32 and 35 do not store theirs here.
     */
    private Dialog dialog_tmp;
    /**
     * Long-press flag for the single minus button of types 2, 12 and 17. The long-click handler
     * sets it and returns false, so Android still delivers a click when the finger lifts; that
     * click only clears the flag instead of stepping the value once more.
     */
    private boolean fl_long_press_minus = false;

    /**
     * Per-field minus flags for the type 8 date/time dialog, with the same set-on-long-press,
     * clear-on-trailing-click rule as fl_long_press_minus; the date handler also uses them to pick
     * which field label to refresh.
     */
    private boolean fl_long_press_minus_min = false;
    private boolean fl_long_press_minus_hour = false;
    private boolean fl_long_press_minus_day = false;
    private boolean fl_long_press_minus_date = false;
    private boolean fl_long_press_minus_month = false;
    private boolean fl_long_press_minus_year = false;

    /**
     * Plus-button counterpart of fl_long_press_minus: set by a long press and cleared by the click
     * that follows it.
     */
    private boolean fl_long_press_plus = false;

    /**
     * Per-field plus flags of the type 8 dialog, paired with the minus flags above in the date
     * handler's field checks.
     */
    private boolean fl_long_press_plus_min = false;
    private boolean fl_long_press_plus_hour = false;
    private boolean fl_long_press_plus_day = false;
    private boolean fl_long_press_plus_date = false;
    private boolean fl_long_press_plus_month = false;
    private boolean fl_long_press_plus_year = false;

    /**
     * Counters restarted at zero by every long-press handler in this class, so each new hold
     * begins its count afresh.
     */
    private int cnt_timer = 0;
    private int cnt_step = 0;
    /**
     * Working value of the open numeric dialog. The minus/plus handlers step it, the confirm
     * buttons send it, and handler_view_val copies it back into the parameter.
     */
    private int temp_val = 0;

    /**
     * Lower and upper clamp bounds for temp_val in types 2, 12, 17, 18 and 21, and the valid range
     * for list selections. In type 8, temp_val_min is reused to hold the minute being edited.
     */
    private int temp_val_min = 0;
    private int temp_val_max = 0;

    /**
     * Working copies of hour, weekday, day of month, month and year for the type 8 dialog; nothing
     * reaches GlobalParam.param[41..45] until confirm.
     */
    private int temp_val_hour = 0;
    private int temp_val_day = 0;
    private int temp_val_date = 0;
    private int temp_val_month = 0;
    private int temp_val_year = 0;

    /**
     * Context given to the constructor; it serves as the owner for every Dialog, CheckBox and
     * Toast created here.
     */
    private Context mContext;
    /**
     * Checkboxes of the open selection dialog, in an order that must match each box's id, because
     * click handlers use v.getId() as the list index. The confirm, back button and back key
     * handlers of types 10, 19, 32 and 35 clear it, so the next open starts from an empty list.
     */
    private ArrayList<CheckBox> check_box_list = new ArrayList<>();
    /**
     * Index of the selected checkbox. It persists between dialogs, so a list dialog whose stored
     * value is out of range opens with whatever position the previous dialog left here.
     */
    private int check_pos;

    /**
     * True between pressing start in the type 12 dialog and either a handler_send_cmd message, the
     * back button or the back key; those paths check it to decide whether to stop the calibration.
     */
    private boolean fl_is_calibrating = false;
    /**
     * Created with each type 12 dialog; a message arriving while fl_is_calibrating is true ends
     * calibration mode and closes that dialog.
     */
    private Handler handler_send_cmd;

    /**
     * Click handler that dispatches on mpool_param_type: types 0 and 34 ask the activity to
     * navigate, 22 sends a command directly, and every other handled type builds and shows its own
     * Dialog.
     */
    private final View.OnClickListener btnParamStringListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            Log.v(TAG, "onClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            // This test is not chained with else, so after a type 0 goto the chain below still
            // runs; its first test (== 34) cannot also match, so exactly one callback call
            // happens.
            if(mpool_param_type == 0)
            {
                ////////////// вызов из Activity
                loc_callback.callingBackGoto(mpool_param_id);
            }
            // Type 34 navigates like type 0, and the type 22 branch that follows sends
            // callingBackCommand with code 0 instead of opening a dialog.
            if(mpool_param_type == 34)
            {
                ////////////// вызов из Activity
                loc_callback.callingBackGoto(mpool_param_id);
            }
            else
            if(mpool_param_type == 22)
            {
                ////////////// вызов из Activity
                loc_callback.callingBackCommand(mpool_param_id, 0);
            }
            else
            if(mpool_param_type == 32)
            {
                // Type 32: a single-choice list built from mpool_param_str_list. The three nested
                // try blocks mean any failure while building it is either logged (innermost) or
                // silently dropped (outer two), leaving no dialog on screen.
                Dialog dialog;
                try{
                    try{
                        dialog = new Dialog(mContext, R.style.DialogStyle);
                        try{
                            dialog.setContentView(R.layout.dialog_sel_all);
                            TextView textView_editPoolTop = (TextView)dialog.findViewById(R.id.textView_editPoolTop);
                            textView_editPoolTop.setText(mpool_param_name);
                            // The stored value, minimum and maximum are read once here; the value
                            // is treated directly as a list index.
                            temp_val = GlobalParam.param[mpool_param_id].GetVal();
                            temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                            temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                            // Example: min 0, max 3, stored 2 gives check_pos 2. A stored 7 fails
                            // the test and check_pos keeps its previous value.
                            if(temp_val >= temp_val_min && temp_val <= temp_val_max)
                            {
                                check_pos = temp_val;
                            }

                            LinearLayout LL_sel_checkbox_list = dialog.findViewById(R.id.LL_sel_checkbox_list);

                            // One checkbox per label. setId(i) ties each box to its position, so
                            // v.getId() in the click handler yields the option index.
                            for(int i = 0; i < mpool_param_str_list.length; i++)
                            {
                                CheckBox tmpCheckBox = new CheckBox(mContext);
                                tmpCheckBox.setId(i);
                                tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                                // Each call goes through getResources() of this view, so colours
                                // and drawables resolve against the button's own context.
                                tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                                tmpCheckBox.setTextSize(22);
                                tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));

                                // Margins passed to setMargins are raw pixels, not dp, so spacing
                                // varies with screen density.
                                FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins(20,10,20,10);

                                tmpCheckBox.setLayoutParams(params);

                                tmpCheckBox.setVisibility(View.VISIBLE);
                                // Adding to check_box_list in the same loop order as setId keeps
                                // list position and id equal, which the selection code relies on.
                                check_box_list.add(tmpCheckBox);
                                LL_sel_checkbox_list.addView(tmpCheckBox);
                            }

                            // If check_pos is at or beyond the number of labels, this throws an
                            // IndexOutOfBoundsException. The inner catch logs it, and the dialog
                            // is never shown because show() comes after this line.
                            check_box_list.get(check_pos).setChecked(true);

                            // The listeners are attached after show(); that works because they are
                            // only set on views that already exist, and none are needed until the
                            // user taps.
                            dialog.show();

                            // Gives every option the same radio-style handler; the loop bound is
                            // the label count, matching the boxes built above.
                            for(int i = 0; i < mpool_param_str_list.length; i++)
                                check_box_list.get(i).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // The CheckBox has already toggled itself by the time this
                                        // runs. Unchecking every box and rechecking the tapped one
                                        // means that tapping the current choice leaves it ticked
                                        // rather than empty.
                                        check_pos = v.getId();
                                        try{
                                            for(int i = 0; i < mpool_param_str_list.length; i++)
                                            {
                                                check_box_list.get(i).setChecked(false);
                                            }
                                            check_box_list.get(check_pos).setChecked(true);
                                        }catch(Exception exc_conn){}
                                    }
                                });

                            // Confirm marks the parameter with state 1, passes the chosen index to
                            // the activity and then empties check_box_list before closing, so the
                            // next dialog rebuilds indices from zero.
                            Button button_confirm = (Button)dialog.findViewById(R.id.button_confirm);
                            button_confirm.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        GlobalParam.param[mpool_param_id].SetState(1);
                                        ////////////// вызов из Activity
                                        loc_callback.callingBack(mpool_param_id, check_pos);
                                        check_box_list.clear();
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            // Back closes without reporting, but still clears check_box_list for
                            // the same reason as confirm.
                            ImageButton IB_Back = (ImageButton)dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        check_box_list.clear();
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            // Handles the hardware back key with the same cleanup as IB_Back.
                            // Returning true consumes the key so the dialog's own back handling
                            // does not also run. The action is not checked, so key down and key up
                            // both reach here; the second clear finds the list already empty.
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        check_box_list.clear();
                                        dialog.cancel();
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }catch(Exception exc_conn){Log.v(TAG, exc_conn.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");}

                    }catch(Exception exc_main){}
                }catch(Exception exc_dialog_create){}
            }
            else
            if(mpool_param_type == 10)
            {
                // Type 10: a two-option language choice using checkboxes defined in the layout
                // rather than built at runtime.
                Dialog dialog;
                try{
                    try{
                        dialog = new Dialog(mContext, R.style.DialogStyle);
                        Log.v(TAG, "BTN_PARAM_EDIT_LANGUAGE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                        try{
                            dialog.setContentView(R.layout.dialog_sel_language);
                            // The current selection comes from the fixed entry 39, not from
                            // mpool_param_id, although confirm reports against mpool_param_id.
                            check_pos = GlobalParam.param[39].GetVal();

                            // Exactly two boxes go into check_box_list. The loop below indexes the
                            // list by GlobalParam.Language.length, so more than two languages
                            // would throw; that exception is caught and logged by nothing, because
                            // this inner catch is empty.
                            CheckBox checkBox0 = (CheckBox)dialog.findViewById(R.id.checkBox0);
                            CheckBox checkBox1 = (CheckBox)dialog.findViewById(R.id.checkBox1);
                            check_box_list.add(checkBox0);
                            check_box_list.add(checkBox1);

                            // Overwrites each box's id and text with its index and language label
                            // so the list keeps the index-equals-position rule.
                            for(int i = 0; i < GlobalParam.Language.length; i++)
                            {
                                check_box_list.get(i).setId(i);
                                check_box_list.get(i).setText("   " + GlobalParam.Language[i]);
                                check_box_list.get(i).setVisibility(View.VISIBLE);
                            }

                            // Throws if param 39 holds anything other than 0 or 1, which skips
                            // show() through the empty catch.
                            check_box_list.get(check_pos).setChecked(true);

                            dialog.show();

                            // Each of the two boxes sets check_pos to a fixed index instead of
                            // reading v.getId(), then applies the same uncheck-all-then-recheck
                            // step as the built list.
                            checkBox0.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        check_pos = 0;
                                        for(int i = 0; i < GlobalParam.Language.length; i++)
                                        {
                                            check_box_list.get(i).setChecked(false);
                                        }
                                        check_box_list.get(check_pos).setChecked(true);
                                    }catch(Exception exc_conn){}
                                }
                            });

                            checkBox1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        check_pos = 1;
                                        for(int i = 0; i < GlobalParam.Language.length; i++)
                                        {
                                            check_box_list.get(i).setChecked(false);
                                        }
                                        check_box_list.get(check_pos).setChecked(true);
                                    }catch(Exception exc_conn){}
                                }
                            });

                            // Same confirm contract as the other list dialogs: SetState(1), report
                            // check_pos, clear the list, close.
                            Button button_confirm = (Button)dialog.findViewById(R.id.button_confirm);
                            button_confirm.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        GlobalParam.param[mpool_param_id].SetState(1);
                                        ////////////// вызов из Activity
                                        loc_callback.callingBack(mpool_param_id, check_pos);
                                        check_box_list.clear();
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            ImageButton IB_Back = (ImageButton)dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        check_box_list.clear();
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        check_box_list.clear();
                                        dialog.cancel();
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }catch(Exception exc_conn){}

                    }catch(Exception exc_main){}
                }catch(Exception exc_dialog_create){}
            }
            else
            if(mpool_param_type == 1)
            {
                // Type 1: a seek bar editor. The bar's progress is the value minus the parameter
                // minimum, so 0 on the bar always means the minimum.
                Dialog dialog;
                try{
                    try{
                        dialog = new Dialog(mContext, R.style.DialogStyle);
                        try{
                            dialog.setContentView(R.layout.dialog_set_param_seek_bar);
                            ImageButton btn_minus = (ImageButton)dialog.findViewById(R.id.btn_minus);
                            ImageButton btn_plus = (ImageButton)dialog.findViewById(R.id.btn_plus);
                            Button button_confirm = (Button)dialog.findViewById(R.id.button_confirm);

                            TextView TV_dlg_name_param = (TextView)dialog.findViewById(R.id.TV_dlg_name_param);
                            TV_dlg_name_param.setText(mpool_param_name);

                            TextView TV_dlg_pool_name = (TextView)dialog.findViewById(R.id.TV_dlg_pool_name);
                            TV_dlg_pool_name.setText("");

                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val);
                            TextView TV_dlg_min_val = (TextView)dialog.findViewById(R.id.TV_dlg_min_val);
                            TextView TV_dlg_max_val = (TextView)dialog.findViewById(R.id.TV_dlg_max_val);

                            // The three labels start from the parameter's own string forms; only
                            // the current-value label is refreshed afterwards, by the seek bar
                            // listener.
                            TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                            TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());

                            // The step is read here, but the minus/plus buttons of this dialog
                            // move the bar by exactly 1.
                            mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                            dialog.show();

                            btn_minus.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        // The seek bar is looked up from the dialog on every press
                                        // rather than captured, so the handler always acts on this
                                        // dialog's bar.
                                        SeekBar seekBar = (SeekBar)dialog.findViewById(R.id.seekBar);
                                        // ProgressBar.setProgress clamps to 0..max, so pressing
                                        // minus at 0 or plus at the maximum changes nothing. Any
                                        // real change fires onProgressChanged, which writes the
                                        // parameter.
                                        seekBar.setProgress(seekBar.getProgress() - 1);
                                    }catch(Exception exc_conn){}
                                }
                            });

                            btn_plus.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        SeekBar seekBar = (SeekBar)dialog.findViewById(R.id.seekBar);
                                        seekBar.setProgress(seekBar.getProgress() + 1);
                                    }catch(Exception exc_conn){}
                                }
                            });

                            // Confirm converts progress back into a value by adding the minimum.
                            // Example: min 10, progress 20 sends 30.
                            button_confirm.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        GlobalParam.param[mpool_param_id].SetState(1);

                                        SeekBar seekBar = (SeekBar)dialog.findViewById(R.id.seekBar);

                                        ////////////// вызов из Activity
                                        loc_callback.callingBack(mpool_param_id, (seekBar.getProgress() + GlobalParam.param[mpool_param_id].GetValMin()));
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            //Получить цвет.
                            int color = ContextCompat.getColor(mContext, R.color.colorOrangeAcon100);
                            //Установить цет для трекбара
                            SeekBar seekBar = (SeekBar)dialog.findViewById(R.id.seekBar);
                            // The same colour filter is applied to the bar's progress drawable and
                            // to its thumb so both render in one colour.
                            seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            //Установить цвет для ползунка
                            seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                            // Example: min 10 and max 50 give a bar range of 0..40.
                            seekBar.setMax(GlobalParam.param[mpool_param_id].GetValMax() - GlobalParam.param[mpool_param_id].GetValMin());
                            // The initial progress is set before the change listener is attached,
                            // so opening the dialog does not write the parameter. Example: value
                            // 30 with min 10 puts the thumb at 20.
                            seekBar.setProgress(GlobalParam.param[mpool_param_id].GetVal() - GlobalParam.param[mpool_param_id].GetValMin());

                            // fromUser is ignored, so drags and minus/plus presses both write the
                            // parameter immediately through SetVal. That write happens whether or
                            // not confirm is pressed later.
                            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener () {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val);
                                    // progress + min reverses the offset used for setProgress
                                    // above, keeping the stored value in parameter units.
                                    GlobalParam.param[mpool_param_id].SetVal(progress + GlobalParam.param[mpool_param_id].GetValMin());

                                    TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar)
                                {
                                }
                            });

                            // Back only closes the dialog. Any SetVal already done by the seek bar
                            // listener stays, and no callback is sent.
                            ImageButton IB_Back = (ImageButton)dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                        }catch(Exception exc_conn){Log.v(TAG, exc_conn.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");}

                    }catch(Exception exc_main){}
                }catch(Exception exc_dialog_create){}
            }
            else
            if(mpool_param_type == 2)
            {
                // Type 2: a minus/plus stepper over temp_val, clamped to the parameter's min/max
                // and moved by GetStep() per press.
                Dialog dialog;
                try{
                    try{
                        dialog = new Dialog(mContext, R.style.DialogStyle);
                        dialog_tmp = dialog;
                        try{
                            dialog.setContentView(R.layout.dialog_set_param);
                            ImageButton btn_minus = (ImageButton)dialog.findViewById(R.id.btn_minus);
                            ImageButton btn_plus = (ImageButton)dialog.findViewById(R.id.btn_plus);
                            Button button_confirm = (Button)dialog.findViewById(R.id.button_confirm);

                            TextView TV_dlg_name_param = (TextView)dialog.findViewById(R.id.TV_dlg_name_param);
                            TV_dlg_name_param.setText(mpool_param_name);

                            TextView TV_dlg_pool_name = (TextView)dialog.findViewById(R.id.TV_dlg_pool_name);
                            TV_dlg_pool_name.setText("");

                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val);
                            TextView TV_dlg_min_val = (TextView)dialog.findViewById(R.id.TV_dlg_min_val);
                            TextView TV_dlg_max_val = (TextView)dialog.findViewById(R.id.TV_dlg_max_val);

                            TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                            TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());

                            // temp_val, temp_val_min and temp_val_max are snapshots taken at open
                            // time; the handlers below work only on these copies plus SetVal.
                            temp_val = GlobalParam.param[mpool_param_id].GetVal();
                            temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                            temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                            mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                            dialog.show();

                            // When a message arrives, this copies temp_val into the parameter and
                            // refreshes the current-value label of this dialog.
                            handler_view_val = new Handler() {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val);
                                    GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                    TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                }
                            };

                            btn_minus.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        // A long press leaves this flag true, and the click
                                        // Android delivers on release lands here. Clearing it
                                        // instead of stepping keeps one hold from also counting as
                                        // one extra short press.
                                        if(fl_long_press_minus == false)
                                        {
                                            // Example: value 7, step 5, min 0. One press gives 2;
                                            // the next gives -3, which is clamped to 0.
                                            temp_val = temp_val - mpool_param_step;
                                            if(temp_val < temp_val_min)
                                                temp_val = temp_val_min;
                                            // The parameter is written on every press, before
                                            // confirm; the label refresh below then shows the
                                            // stored form.
                                            GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val);
                                            TextView TV_dlg_min_val = (TextView)dialog.findViewById(R.id.TV_dlg_min_val);
                                            TextView TV_dlg_max_val = (TextView)dialog.findViewById(R.id.TV_dlg_max_val);

                                            TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                            TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                                            TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());

                                        }
                                        else
                                            fl_long_press_minus = false;
                                    }catch(Exception exc_conn){}


                                }
                            });

                            // Returning false leaves the long press unconsumed, so a click still
                            // follows on release; the onClick flag check above depends on that.
                            btn_minus.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_minus = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });

                            btn_plus.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(fl_long_press_plus == false)
                                        {
                                            // Example: value 95, step 10, max 100. One press gives
                                            // 105, which is clamped to 100.
                                            temp_val = temp_val + mpool_param_step;
                                            if(temp_val > temp_val_max)
                                                temp_val = temp_val_max;
                                            GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val);
                                            TextView TV_dlg_min_val = (TextView)dialog.findViewById(R.id.TV_dlg_min_val);
                                            TextView TV_dlg_max_val = (TextView)dialog.findViewById(R.id.TV_dlg_max_val);

                                            TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                            TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                                            TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());

                                        }
                                        else
                                            fl_long_press_plus = false;
                                    }catch(Exception exc_conn){}
                                }
                            });

                            btn_plus.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_plus = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });

                            // Confirm sends temp_val, the clamped working value, rather than
                            // re-reading the parameter.
                            button_confirm.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        GlobalParam.param[mpool_param_id].SetState(1);
                                        ////////////// вызов из Activity
                                        loc_callback.callingBack(mpool_param_id, temp_val);
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            ImageButton IB_Back = (ImageButton)dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                        }catch(Exception exc_conn){Log.v(TAG, exc_conn.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");}

                    }catch(Exception exc_main){}
                }catch(Exception exc_dialog_create){}
            }
            else
            if(mpool_param_type == 8)
            {
                // Type 8: date and time editor. Each of six fields wraps around within its own
                // range, and all six are written to GlobalParam.param[40..45] together only on
                // confirm.
                Dialog dialog;
                try{
                    try{
                        dialog = new Dialog(mContext, R.style.DialogStyle);
                        dialog_tmp = dialog;
                        try{
                            dialog.setContentView(R.layout.dialog_set_param_date_time);
                            ImageButton btn_minus_min = (ImageButton)dialog.findViewById(R.id.btn_minus_min);
                            ImageButton btn_minus_hour = (ImageButton)dialog.findViewById(R.id.btn_minus_hour);
                            ImageButton btn_minus_day = (ImageButton)dialog.findViewById(R.id.btn_minus_day);
                            ImageButton btn_minus_date = (ImageButton)dialog.findViewById(R.id.btn_minus_date);
                            ImageButton btn_minus_month = (ImageButton)dialog.findViewById(R.id.btn_minus_month);
                            ImageButton btn_minus_year = (ImageButton)dialog.findViewById(R.id.btn_minus_year);

                            ImageButton btn_plus_min = (ImageButton)dialog.findViewById(R.id.btn_plus_min);
                            ImageButton btn_plus_hour = (ImageButton)dialog.findViewById(R.id.btn_plus_hour);
                            ImageButton btn_plus_day = (ImageButton)dialog.findViewById(R.id.btn_plus_day);
                            ImageButton btn_plus_date = (ImageButton)dialog.findViewById(R.id.btn_plus_date);
                            ImageButton btn_plus_month = (ImageButton)dialog.findViewById(R.id.btn_plus_month);
                            ImageButton btn_plus_year = (ImageButton)dialog.findViewById(R.id.btn_plus_year);

                            Button button_confirm = (Button)dialog.findViewById(R.id.button_confirm);

                            TextView TV_dlg_name_param = (TextView)dialog.findViewById(R.id.TV_dlg_name_param);
                            TV_dlg_name_param.setText(mpool_param_name);

                            TextView TV_dlg_pool_name = (TextView)dialog.findViewById(R.id.TV_dlg_pool_name);
                            TV_dlg_pool_name.setText("");

                            TextView TV_dlg_set_val;

                            // параметры 40..45: минуты, часы, день недели, число, месяц, год
                            TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_min);
                            // Labels start from each parameter's string form, while later updates
                            // use StrFormatGetTime or StrFormatGetDay on the working integers.
                            TV_dlg_set_val.setText(GlobalParam.param[40].GetValStr());
                            // temp_val_min holds minutes in this branch, overwriting the bound
                            // that other branches store in it.
                            temp_val_min = GlobalParam.param[40].GetVal();

                            TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_hour);
                            TV_dlg_set_val.setText(GlobalParam.param[41].GetValStr());
                            temp_val_hour = GlobalParam.param[41].GetVal();

                            TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_day);
                            TV_dlg_set_val.setText(GlobalParam.param[42].GetValStr());
                            temp_val_day = GlobalParam.param[42].GetVal();

                            TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_date);
                            TV_dlg_set_val.setText(GlobalParam.param[43].GetValStr());
                            temp_val_date = GlobalParam.param[43].GetVal();

                            TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_month);
                            TV_dlg_set_val.setText(GlobalParam.param[44].GetValStr());
                            temp_val_month = GlobalParam.param[44].GetVal();

                            TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_year);
                            TV_dlg_set_val.setText(GlobalParam.param[45].GetValStr());
                            temp_val_year = GlobalParam.param[45].GetVal();

                            dialog.show();

                            // When a message arrives, this refreshes the label of the first field
                            // whose plus or minus flag is set, checking minute, hour, weekday,
                            // date, month and year in that order; if no flag is set, nothing
                            // changes.
                            handler_view_val = new Handler() {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    if(fl_long_press_plus_min || fl_long_press_minus_min)
                                    {
                                        TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_min);
                                        TV_dlg_set_val.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                    }
                                    else
                                    if(fl_long_press_plus_hour || fl_long_press_minus_hour)
                                    {
                                        TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                        TV_dlg_set_val.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                    }
                                    else
                                    if(fl_long_press_plus_day || fl_long_press_minus_day)
                                    {
                                        TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_day);
                                        TV_dlg_set_val.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                    }
                                    else
                                    if(fl_long_press_plus_date || fl_long_press_minus_date)
                                    {
                                        TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_date);
                                        TV_dlg_set_val.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                    }
                                    else
                                    if(fl_long_press_plus_month || fl_long_press_minus_month)
                                    {
                                        TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_month);
                                        TV_dlg_set_val.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                    }
                                    else
                                    if(fl_long_press_plus_year || fl_long_press_minus_year)
                                    {
                                        TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_year);
                                        TV_dlg_set_val.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                    }
                                }
                            };

                            //// мин
                            btn_minus_min.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(fl_long_press_minus_min == false)
                                        {
                                            // Wraps below zero. Example: 0 minus one gives -1,
                                            // which becomes 59.
                                            temp_val_min = temp_val_min - 1;
                                            if(temp_val_min < 0)
                                                temp_val_min = 59;
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_min);
                                            TV_dlg_set_val.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                        }
                                        else
                                            fl_long_press_minus_min = false;
                                    }catch(Exception exc_conn){}
                                }
                            });
                            // Same long-press pattern as the stepper dialogs, with one flag per
                            // field and direction.
                            btn_minus_min.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_minus_min = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });
                            btn_plus_min.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(fl_long_press_plus_min == false)
                                        {
                                            // Wraps above 59. Example: 59 plus one gives 60, which
                                            // becomes 0.
                                            temp_val_min = temp_val_min + 1;
                                            if(temp_val_min > 59)
                                                temp_val_min = 0;
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_min);
                                            TV_dlg_set_val.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                        }
                                        else
                                            fl_long_press_plus_min = false;
                                    }catch(Exception exc_conn){}
                                }
                            });
                            btn_plus_min.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_plus_min = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });


                            //// час
                            btn_minus_hour.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(fl_long_press_minus_hour == false)
                                        {
                                            // Hours wrap in 0..23. Example: 0 minus one becomes
                                            // 23, and 23 plus one becomes 0.
                                            temp_val_hour = temp_val_hour - 1;
                                            if(temp_val_hour < 0)
                                                temp_val_hour = 23;
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                            TV_dlg_set_val.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                        }
                                        else
                                            fl_long_press_minus_hour = false;
                                    }catch(Exception exc_conn){}
                                }
                            });
                            btn_minus_hour.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_minus_hour = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });
                            btn_plus_hour.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(fl_long_press_plus_hour == false)
                                        {
                                            temp_val_hour = temp_val_hour + 1;
                                            if(temp_val_hour > 23)
                                                temp_val_hour = 0;
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                            TV_dlg_set_val.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                        }
                                        else
                                            fl_long_press_plus_hour = false;
                                    }catch(Exception exc_conn){}
                                }
                            });
                            btn_plus_hour.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_plus_hour = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });


                            //// день
                            btn_minus_day.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(fl_long_press_minus_day == false)
                                        {
                                            // Weekday runs 1..7 and wraps both ways, and its label
                                            // uses StrFormatGetDay instead of the time formatter.
                                            temp_val_day = temp_val_day - 1;
                                            if(temp_val_day < 1)
                                                temp_val_day = 7;
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_day);
                                            TV_dlg_set_val.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                        }
                                        else
                                            fl_long_press_minus_day = false;
                                    }catch(Exception exc_conn){}
                                }
                            });
                            btn_minus_day.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_minus_day = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });
                            btn_plus_day.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(fl_long_press_plus_day == false)
                                        {
                                            temp_val_day = temp_val_day + 1;
                                            if(temp_val_day > 7)
                                                temp_val_day = 1;
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_day);
                                            TV_dlg_set_val.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                        }
                                        else
                                            fl_long_press_plus_day = false;
                                    }catch(Exception exc_conn){}
                                }
                            });
                            btn_plus_day.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_plus_day = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });


                            //// день месяца
                            btn_minus_date.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(fl_long_press_minus_date == false)
                                        {
                                            // Day of month wraps in 1..31 regardless of the month
                                            // chosen. Example: 1 minus one becomes 31.
                                            temp_val_date = temp_val_date - 1;
                                            if(temp_val_date < 1)
                                                temp_val_date = 31;
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_date);
                                            TV_dlg_set_val.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                        }
                                        else
                                            fl_long_press_minus_date = false;
                                    }catch(Exception exc_conn){}
                                }
                            });
                            btn_minus_date.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_minus_date = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });
                            btn_plus_date.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(fl_long_press_plus_date == false)
                                        {
                                            temp_val_date = temp_val_date + 1;
                                            if(temp_val_date > 31)
                                                temp_val_date = 1;
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_date);
                                            TV_dlg_set_val.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                        }
                                        else
                                            fl_long_press_plus_date = false;
                                    }catch(Exception exc_conn){}
                                }
                            });
                            btn_plus_date.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_plus_date = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });


                            //// месяц
                            btn_minus_month.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(fl_long_press_minus_month == false)
                                        {
                                            // Month wraps in 1..12. Example: 1 minus one becomes
                                            // 12, and 12 plus one becomes 1.
                                            temp_val_month = temp_val_month - 1;
                                            if(temp_val_month < 1)
                                                temp_val_month = 12;
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_month);
                                            TV_dlg_set_val.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                        }
                                        else
                                            fl_long_press_minus_month = false;
                                    }catch(Exception exc_conn){}
                                }
                            });
                            btn_minus_month.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_minus_month = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });
                            btn_plus_month.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(fl_long_press_plus_month == false)
                                        {
                                            temp_val_month = temp_val_month + 1;
                                            if(temp_val_month > 12)
                                                temp_val_month = 1;
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_month);
                                            TV_dlg_set_val.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                        }
                                        else
                                            fl_long_press_plus_month = false;
                                    }catch(Exception exc_conn){}
                                }
                            });
                            btn_plus_month.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_plus_month = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });


                            //// год
                            btn_minus_year.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(fl_long_press_minus_year == false)
                                        {
                                            // Year wraps in 22..50. Example: 22 minus one gives
                                            // 21, which becomes 50, and 50 plus one becomes 22.
                                            temp_val_year = temp_val_year - 1;
                                            if(temp_val_year < 22)
                                                temp_val_year = 50;
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_year);
                                            TV_dlg_set_val.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                        }
                                        else
                                            fl_long_press_minus_year = false;
                                    }catch(Exception exc_conn){}
                                }
                            });
                            btn_minus_year.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_minus_year = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });
                            btn_plus_year.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(fl_long_press_plus_year == false)
                                        {
                                            temp_val_year = temp_val_year + 1;
                                            if(temp_val_year > 50)
                                                temp_val_year = 22;
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val_year);
                                            TV_dlg_set_val.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                        }
                                        else
                                            fl_long_press_plus_year = false;
                                    }catch(Exception exc_conn){}
                                }
                            });
                            btn_plus_year.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_plus_year = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });


                            // Confirm writes all six fields to entries 40..45 and then sends
                            // callingBack with value 0. Unlike the other confirm handlers, it does
                            // not call SetState(1).
                            button_confirm.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        GlobalParam.param[40].SetVal(temp_val_min);
                                        GlobalParam.param[41].SetVal(temp_val_hour);
                                        GlobalParam.param[42].SetVal(temp_val_day);
                                        GlobalParam.param[43].SetVal(temp_val_date);
                                        GlobalParam.param[44].SetVal(temp_val_month);
                                        GlobalParam.param[45].SetVal(temp_val_year);

                                        ////////////// вызов из Activity
                                        loc_callback.callingBack(mpool_param_id, 0);
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            // Back discards the working copies; GlobalParam.param[40..45] keep the
                            // values they had when the dialog opened.
                            ImageButton IB_Back = (ImageButton)dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                        }catch(Exception exc_conn){Log.v(TAG, exc_conn.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");}
                    }catch(Exception exc_main){}
                }catch(Exception exc_dialog_create){}
            }
            else
            if(mpool_param_type == 12)
            {
                // Type 12: a stepper that can also start a calibration. Start sends the value,
                // then command 1; leaving while calibrating sends command 0.
                Dialog dialog;
                try{
                    try{
                        dialog = new Dialog(mContext, R.style.DialogStyle);
                        dialog_tmp = dialog;
                        try{
                            dialog.setContentView(R.layout.dialog_set_param_calibr);
                            ImageButton btn_minus = (ImageButton)dialog.findViewById(R.id.btn_minus);
                            ImageButton btn_plus = (ImageButton)dialog.findViewById(R.id.btn_plus);
                            Button button_confirm = (Button)dialog.findViewById(R.id.button_confirm);
                            Button button_start = (Button)dialog.findViewById(R.id.button_start);

                            TextView TV_dlg_name_param = (TextView)dialog.findViewById(R.id.TV_dlg_name_param);
                            TV_dlg_name_param.setText(mpool_param_name);

                            TextView TV_dlg_pool_name = (TextView)dialog.findViewById(R.id.TV_dlg_pool_name);
                            TV_dlg_pool_name.setText("");

                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val);
                            TextView TV_dlg_min_val = (TextView)dialog.findViewById(R.id.TV_dlg_min_val);
                            TextView TV_dlg_max_val = (TextView)dialog.findViewById(R.id.TV_dlg_max_val);

                            // Stored in a field because the start handler switches it on and
                            // writes the status text into it.
                            TV_dlg_info = (TextView)dialog.findViewById(R.id.TV_dlg_info);
                            TV_dlg_info.setVisibility(GONE);

                            TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                            TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());

                            //// это атрибуты калибровок
                            if((mpool_param_id == 53) || (mpool_param_id == 54) || (mpool_param_id == 55))
                            {
                                // For parameter ids 53, 54 and 55, the value editor and confirm
                                // are hidden, leaving start and back as the only actions.
                                btn_minus.setVisibility(View.GONE);
                                btn_plus.setVisibility(View.GONE);
                                button_confirm.setVisibility(GONE);
                                TV_dlg_set_val.setVisibility(GONE);
                                TV_dlg_min_val.setVisibility(GONE);
                                TV_dlg_max_val.setVisibility(GONE);
                            }

                            // The working value and bounds are loaded even when the editor is
                            // hidden; start still sends temp_val in that case.
                            temp_val = GlobalParam.param[mpool_param_id].GetVal();
                            temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                            temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                            mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                            dialog.show();

                            // When a message arrives, this copies temp_val into the parameter and
                            // refreshes the value label, as in type 2.
                            handler_view_val = new Handler() {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val);
                                    GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                    TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                }
                            };

                            // On a message, this closes the dialog only while calibrating and
                            // resets the flag first, so a later back press will not send a stop
                            // command.
                            handler_send_cmd = new Handler() {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    if(fl_is_calibrating == true)
                                    {
                                        fl_is_calibrating = false;
                                        dialog.cancel();
                                    }
                                }
                            };

                            btn_minus.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        // Same short-press rule as type 2: step and clamp, write
                                        // the parameter, refresh the label; a trailing click after
                                        // a long press only clears the flag.
                                        if(fl_long_press_minus == false)
                                        {
                                            temp_val = temp_val - mpool_param_step;
                                            if(temp_val < temp_val_min)
                                                temp_val = temp_val_min;
                                            GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val);
                                            TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                        }
                                        else
                                        {
                                            fl_long_press_minus = false;
                                        }
                                    }catch(Exception exc_conn){}


                                }
                            });

                            // Returns false so release still produces the click that clears
                            // fl_long_press_minus.
                            btn_minus.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_minus = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });

                            btn_plus.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        // Step up clamped at temp_val_max. Example: value 98, step
                                        // 5, max 100 gives 103, which becomes 100.
                                        if(fl_long_press_plus == false)
                                        {
                                            temp_val = temp_val + mpool_param_step;
                                            if(temp_val > temp_val_max)
                                                temp_val = temp_val_max;
                                            GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val);
                                            TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                        }
                                        else
                                        {
                                            fl_long_press_plus = false;
                                        }
                                    }catch(Exception exc_conn){}
                                }
                            });

                            btn_plus.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_plus = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });

                            // Confirm without calibrating: mark the parameter and send temp_val,
                            // as the plain stepper does.
                            button_confirm.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        GlobalParam.param[mpool_param_id].SetState(1);
                                        ////////////// вызов из Activity
                                        loc_callback.callingBack(mpool_param_id, temp_val);
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            // Start switches the dialog into calibration mode: it hides every
                            // editing control, shows the info label, then reports the value and
                            // the start command in that order.
                            button_start.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        GlobalParam.param[mpool_param_id].SetState(1);
                                        // This flag is set before the callbacks run, so any back
                                        // press from here on sends the stop command.
                                        fl_is_calibrating = true;
                                        button_confirm.setVisibility(GONE);
                                        button_start.setVisibility(GONE);
                                        btn_minus.setVisibility(GONE);
                                        btn_plus.setVisibility(GONE);
                                        TV_dlg_set_val.setVisibility(GONE);
                                        TV_dlg_info.setVisibility(VISIBLE);
                                        TV_dlg_info.setText("Калибровка...");

                                        ////////////// вызов из Activity
                                        loc_callback.callingBack(mpool_param_id, temp_val);
                                        // The value goes first through callingBack, then command
                                        // code 1 for the same id through callingBackCommand.
                                        loc_callback.callingBackCommand(mpool_param_id, 1);
                                        cnt_timeout_delay_calibr = 300;
                                    }catch(Exception exc_conn){}
                                }
                            });

                            // Back while calibrating clears the flag and sends command 0 before
                            // closing; otherwise it just closes.
                            ImageButton IB_Back = (ImageButton)dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(fl_is_calibrating == true)
                                        {
                                            fl_is_calibrating = false;
                                            loc_callback.callingBackCommand(mpool_param_id, 0);
                                        }
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });
                            // The back key mirrors IB_Back, including the stop command when
                            // calibration is active, and consumes the key.
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        if(fl_is_calibrating == true)
                                        {
                                            fl_is_calibrating = false;
                                            loc_callback.callingBackCommand(mpool_param_id, 0);
                                        }
                                        dialog.cancel();
                                        return true;
                                    }
                                    return false;
                                }
                            });

                        }catch(Exception exc_conn){Log.v(TAG, exc_conn.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");}
                    }catch(Exception exc_main){}
                }catch(Exception exc_dialog_create){}
            }
            else
            if(mpool_param_type == 13)
            {
                // Type 13: a display of the current value with a reset action; the reset sends
                // command code 1 instead of a value.
                Dialog dialog;
                try{
                    try{
                        dialog = new Dialog(mContext, R.style.DialogStyle);
                        dialog_tmp = dialog;
                        try{
                            dialog.setContentView(R.layout.dialog_set_param_ion);
                            Button button_reset = (Button)dialog.findViewById(R.id.button_reset);
                            TextView TV_dlg_name_param = (TextView)dialog.findViewById(R.id.TV_dlg_name_param);
                            TV_dlg_name_param.setText(mpool_param_name);
                            TextView TV_dlg_pool_name = (TextView)dialog.findViewById(R.id.TV_dlg_pool_name);
                            TV_dlg_pool_name.setText("");

                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val);

                            TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            temp_val = GlobalParam.param[mpool_param_id].GetVal();
                            dialog.show();
                            // Reset marks the parameter with state 1 and sends command 1 for this
                            // id, then closes without changing temp_val or the parameter.
                            button_reset.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        GlobalParam.param[mpool_param_id].SetState(1);
                                        //// является командной поэтому код 1
                                        loc_callback.callingBackCommand(mpool_param_id, 1);
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            ImageButton IB_Back = (ImageButton)dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        dialog.cancel();
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }catch(Exception exc_conn){Log.v(TAG, exc_conn.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");}

                    }catch(Exception exc_main){}
                }catch(Exception exc_dialog_create){}
            }
            else
            if(mpool_param_type == 17)
            {
                // Type 17: the same minus/plus stepper as type 2, but with empty min/max labels
                // and a handler that refreshes only the current-value label.
                Dialog dialog;
                try{
                    try{
                        dialog = new Dialog(mContext, R.style.DialogStyle);
                        dialog_tmp = dialog;
                        try{
                            dialog.setContentView(R.layout.dialog_set_param);
                            ImageButton btn_minus = (ImageButton)dialog.findViewById(R.id.btn_minus);
                            ImageButton btn_plus = (ImageButton)dialog.findViewById(R.id.btn_plus);
                            Button button_confirm = (Button)dialog.findViewById(R.id.button_confirm);

                            TextView TV_dlg_name_param = (TextView)dialog.findViewById(R.id.TV_dlg_name_param);
                            TV_dlg_name_param.setText(mpool_param_name);

                            TextView TV_dlg_pool_name = (TextView)dialog.findViewById(R.id.TV_dlg_pool_name);
                            TV_dlg_pool_name.setText("");

                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val);
                            TextView TV_dlg_min_val = (TextView)dialog.findViewById(R.id.TV_dlg_min_val);
                            TextView TV_dlg_max_val = (TextView)dialog.findViewById(R.id.TV_dlg_max_val);

                            TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            // The bounds are not shown here, yet temp_val_min and temp_val_max
                            // loaded below still clamp every step.
                            TV_dlg_min_val.setText("");
                            TV_dlg_max_val.setText("");

                            temp_val = GlobalParam.param[mpool_param_id].GetVal();
                            temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                            temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                            mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                            dialog.show();

                            handler_view_val = new Handler() {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val);
                                    GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                    TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                }
                            };

                            btn_minus.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        // Step down clamped at the minimum; the trailing click
                                        // after a long press only clears the flag.
                                        if(fl_long_press_minus == false)
                                        {
                                            temp_val = temp_val - mpool_param_step;
                                            if(temp_val < temp_val_min)
                                                temp_val = temp_val_min;
                                            GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val);

                                            TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                        }
                                        else
                                            fl_long_press_minus = false;
                                    }catch(Exception exc_conn){}


                                }
                            });

                            btn_minus.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_minus = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });

                            btn_plus.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(fl_long_press_plus == false)
                                        {
                                            temp_val = temp_val + mpool_param_step;
                                            if(temp_val > temp_val_max)
                                                temp_val = temp_val_max;
                                            GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                            TextView TV_dlg_set_val = (TextView)dialog.findViewById(R.id.TV_dlg_set_val);

                                            TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());

                                        }
                                        else
                                            fl_long_press_plus = false;
                                    }catch(Exception exc_conn){}
                                }
                            });

                            btn_plus.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try{
                                        fl_long_press_plus = true;
                                        cnt_timer = 0;
                                        cnt_step = 0;

                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }catch(Exception exc_conn){}
                                    return false;
                                }
                            });

                            // Confirm reports the clamped temp_val after SetState(1).
                            button_confirm.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        GlobalParam.param[mpool_param_id].SetState(1);
                                        ////////////// вызов из Activity
                                        loc_callback.callingBack(mpool_param_id, temp_val);
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            ImageButton IB_Back = (ImageButton)dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                        }catch(Exception exc_conn){Log.v(TAG, exc_conn.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");}
                    }catch(Exception exc_main){}
                }catch(Exception exc_dialog_create){}
            }
            else
            if(mpool_param_type == 18)
            {
                // Type 18: four-digit keyboard entry seeded from mpool_param_val instead of from
                // GlobalParam, with fixed 0000/9999 labels.
                Dialog dialog;
                try{
                    try{
                        dialog = new Dialog(mContext, R.style.DialogStyle);
                        dialog_tmp = dialog;
                        try{
                            dialog.setContentView(R.layout.dialog_set_param_keyboard);

                            Button button_confirm = (Button)dialog.findViewById(R.id.button_confirm);

                            TextView TV_dlg_name_param = (TextView)dialog.findViewById(R.id.TV_dlg_name_param);
                            TV_dlg_name_param.setText(mpool_param_name);

                            TextView TV_dlg_pool_name = (TextView)dialog.findViewById(R.id.TV_dlg_pool_name);
                            TV_dlg_pool_name.setText("");

                            TextView TV_dlg_min_val = (TextView)dialog.findViewById(R.id.TV_dlg_min_val);
                            TextView TV_dlg_max_val = (TextView)dialog.findViewById(R.id.TV_dlg_max_val);

                            TV_dlg_min_val.setText("0000");
                            TV_dlg_max_val.setText("9999");

                            EditText ET_dlg_set_val = (EditText)dialog.findViewById(R.id.ET_dlg_set_val);

                            // Filters are installed after setText, so they govern the user's later
                            // edits but were not applied to the pre-filled text.
                            ET_dlg_set_val.setKeyListener(mKeyListener);
                            ET_dlg_set_val.setRawInputType(mInputType);
                            // StrFormat formats mpool_param_val with format code 11 for the
                            // editor's initial text.
                            ET_dlg_set_val.setText(GlobalParam.StrFormat(mpool_param_val, 11));
                            ET_dlg_set_val.setFilters(mFilterArray);

                            // Bounds 0..9999 and step 1 are stored, but confirm forwards the
                            // parsed integer without comparing it against them.
                            temp_val = mpool_param_val;
                            temp_val_min = 0;
                            temp_val_max = 9999;

                            mpool_param_step = 1;

                            dialog.show();

                            button_confirm.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        GlobalParam.param[mpool_param_id].SetState(1);
                                        // Empty or non-numeric text makes parseInt throw. The
                                        // empty catch then leaves the dialog open with no
                                        // callback, although SetState(1) has already run.
                                        temp_val = Integer.parseInt(ET_dlg_set_val.getText().toString());
                                        ////////////// вызов из Activity
                                        loc_callback.callingBack(mpool_param_id, temp_val);
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            ImageButton IB_Back = (ImageButton)dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                        }catch(Exception exc_conn){Log.v(TAG, exc_conn.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");}
                    }catch(Exception exc_main){}
                }catch(Exception exc_dialog_create){}
            }
            else
            if(mpool_param_type == 19)
            {
                // Type 19: the same single-choice list as type 32, with the same index rules,
                // stale check_pos behaviour and list cleanup.
                Dialog dialog;
                try{
                    try{
                        dialog = new Dialog(mContext, R.style.DialogStyle);
                        try{
                            dialog.setContentView(R.layout.dialog_sel_all);
                            TextView textView_editPoolTop = (TextView)dialog.findViewById(R.id.textView_editPoolTop);
                            textView_editPoolTop.setText(mpool_param_name);
                            // A stored value inside min..max becomes the preselected index;
                            // anything else keeps the previous check_pos.
                            temp_val = GlobalParam.param[mpool_param_id].GetVal();
                            temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                            temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                            if(temp_val >= temp_val_min && temp_val <= temp_val_max)
                            {
                                check_pos = temp_val;
                            }

                            LinearLayout LL_sel_checkbox_list = dialog.findViewById(R.id.LL_sel_checkbox_list);

                            for(int i = 0; i < mpool_param_str_list.length; i++)
                            {
                                CheckBox tmpCheckBox = new CheckBox(mContext);
                                tmpCheckBox.setId(i);
                                tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                                tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                                tmpCheckBox.setTextSize(22);
                                tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));

                                FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins(20,10,20,10);

                                tmpCheckBox.setLayoutParams(params);

                                tmpCheckBox.setVisibility(View.VISIBLE);
                                check_box_list.add(tmpCheckBox);
                                LL_sel_checkbox_list.addView(tmpCheckBox);
                            }

                            check_box_list.get(check_pos).setChecked(true);

                            dialog.show();

                            for(int i = 0; i < mpool_param_str_list.length; i++)
                                check_box_list.get(i).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        check_pos = v.getId();
                                        try{
                                            for(int i = 0; i < mpool_param_str_list.length; i++)
                                            {
                                                check_box_list.get(i).setChecked(false);
                                            }
                                            check_box_list.get(check_pos).setChecked(true);
                                        }catch(Exception exc_conn){}
                                    }
                                });

                            Button button_confirm = (Button)dialog.findViewById(R.id.button_confirm);
                            button_confirm.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        GlobalParam.param[mpool_param_id].SetState(1);
                                        ////////////// вызов из Activity
                                        loc_callback.callingBack(mpool_param_id, check_pos);
                                        check_box_list.clear();
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            ImageButton IB_Back = (ImageButton)dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        check_box_list.clear();
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        check_box_list.clear();
                                        dialog.cancel();
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }catch(Exception exc_conn){Log.v(TAG, exc_conn.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");}

                    }catch(Exception exc_main){}
                }catch(Exception exc_dialog_create){}
            }
            else
            if(mpool_param_type == 35)
            {
                // Type 35: a single-choice list plus an extra INV box. Ticking INV adds 100 to the
                // reported value, and a stored value in min+100..max+100 opens with INV ticked.
                Dialog dialog;
                try{
                    try{
                        dialog = new Dialog(mContext, R.style.DialogStyle);
                        try{
                            dialog.setContentView(R.layout.dialog_sel_all);
                            TextView textView_editPoolTop = (TextView)dialog.findViewById(R.id.textView_editPoolTop);
                            textView_editPoolTop.setText(mpool_param_name);
                            temp_val = GlobalParam.param[mpool_param_id].GetVal();
                            temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                            temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                            // INV is reset to false on every open, so a value that fits neither
                            // range below opens without INV.
                            fl_in_inv = false;

                            // Example: min 0, max 3. Stored 2 selects box 2. Stored 102 fails this
                            // test and passes the next, giving check_pos 2 with INV on.
                            if(temp_val >= temp_val_min && temp_val <= temp_val_max)
                            {
                                check_pos = temp_val;
                                fl_in_inv = false;
                            }
                            else
                            if(temp_val >= temp_val_min + 100 && temp_val <= temp_val_max + 100)
                            {
                                // Subtracting 100 recovers the option index from the inverted
                                // form.
                                check_pos = temp_val - 100;
                                fl_in_inv = true;
                            }

                            LinearLayout LL_sel_checkbox_list = dialog.findViewById(R.id.LL_sel_checkbox_list);

                            // One box more than there are labels; the last position, equal to
                            // mpool_param_str_list.length, is the INV box.
                            for(int i = 0; i < mpool_param_str_list.length + 1; i++)
                            {
                                CheckBox tmpCheckBox = new CheckBox(mContext);
                                tmpCheckBox.setId(i);
                                if(i < mpool_param_str_list.length)
                                {
                                    tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                                }
                                else
                                {
                                    tmpCheckBox.setText("   INV");
                                }
                                tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                                tmpCheckBox.setTextSize(22);
                                tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));

                                FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins(20,10,20,10);

                                tmpCheckBox.setLayoutParams(params);

                                tmpCheckBox.setVisibility(View.VISIBLE);
                                check_box_list.add(tmpCheckBox);
                                LL_sel_checkbox_list.addView(tmpCheckBox);
                            }

                            // Both the option and, below, INV can be ticked together, since INV
                            // sits outside the radio group the option handlers clear.
                            check_box_list.get(check_pos).setChecked(true);

                            if(fl_in_inv) // отметить inv если была установлена
                                check_box_list.get(mpool_param_str_list.length).setChecked(true);

                            dialog.show();

                            // Attaches radio handlers to the option boxes only. The INV listener
                            // is set again on every iteration, and the listener from the final
                            // iteration is the one that stays.
                            for(int i = 0; i < mpool_param_str_list.length; i++)
                            {
                                check_box_list.get(i).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        check_pos = v.getId();
                                        try{
                                            // The uncheck loop stops before the INV index, so
                                            // choosing an option never clears INV.
                                            for(int i = 0; i < mpool_param_str_list.length; i++)
                                            {
                                                check_box_list.get(i).setChecked(false);
                                            }
                                            check_box_list.get(check_pos).setChecked(true);
                                        }catch(Exception exc_conn){}
                                    }
                                });

                                check_box_list.get(mpool_param_str_list.length).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try{
                                            // The CheckBox toggles itself before this runs, so
                                            // isChecked is the new state; fl_in_inv simply follows
                                            // it.
                                            if(check_box_list.get(mpool_param_str_list.length).isChecked() == false) //inv
                                            {
                                                fl_in_inv = false;
                                            }
                                            else
                                            {
                                                fl_in_inv = true;
                                            }
                                        }catch(Exception exc_conn){}
                                    }
                                });

                            }

                            Button button_confirm = (Button)dialog.findViewById(R.id.button_confirm);
                            button_confirm.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        // Example: option 2 with INV on sends 102; with INV off,
                                        // it sends 2.
                                        GlobalParam.param[mpool_param_id].SetState(1);
                                        ////////////// вызов из Activity
                                        if(fl_in_inv)
                                            loc_callback.callingBack(mpool_param_id, check_pos + 100); // INV отмечен +100
                                        else
                                            loc_callback.callingBack(mpool_param_id, check_pos);
                                        check_box_list.clear();
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            ImageButton IB_Back = (ImageButton)dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        check_box_list.clear();
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        check_box_list.clear();
                                        dialog.cancel();
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }catch(Exception exc_conn){Log.v(TAG, exc_conn.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");}

                    }catch(Exception exc_main){}
                }catch(Exception exc_dialog_create){}
            }
            else
            if(mpool_param_type == 20)
            {
                // Type 20: free text entry whose confirmed string is sent through
                // callingBackString.
                Dialog dialog;
                try{
                    try{
                        dialog = new Dialog(mContext, R.style.DialogStyle);
                        dialog_tmp = dialog;
                        try{
                            dialog.setContentView(R.layout.dialog_set_str);
                            Button button_confirm = (Button)dialog.findViewById(R.id.button_confirm);

                            TextView TV_dlg_name_param = (TextView)dialog.findViewById(R.id.TV_dlg_name_param);
                            TV_dlg_name_param.setText(mpool_param_name);

                            TextView TV_dlg_pool_name = (TextView)dialog.findViewById(R.id.TV_dlg_pool_name);
                            TV_dlg_pool_name.setText("");

                            EditText ET_dlg_set_val = (EditText)dialog.findViewById(R.id.ET_dlg_set_val);

                            ET_dlg_set_val.setKeyListener(mKeyListener);
                            ET_dlg_set_val.setRawInputType(mInputType);
                            // The editor starts from the parameter's string value (GetValString),
                            // not from its numeric form.
                            ET_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValString());
                            ET_dlg_set_val.setFilters(mFilterArray);

                            dialog.show();

                            // This dialog's handler does nothing on a message; it still replaces
                            // the previous handler_view_val.
                            handler_view_val = new Handler() {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                }
                            };

                            button_confirm.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        // The string goes out exactly as typed, after the
                                        // parameter is marked with state 1.
                                        GlobalParam.param[mpool_param_id].SetState(1);

                                        ////////////// вызов из Activity
                                        loc_callback.callingBackString(mpool_param_id, ET_dlg_set_val.getText().toString());
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            ImageButton IB_Back = (ImageButton)dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                        }catch(Exception exc_conn){Log.v(TAG, exc_conn.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");}

                    }catch(Exception exc_main){}
                }catch(Exception exc_dialog_create){}
            }
            else
            if(mpool_param_type == 21)
            {
                // Type 21: keyboard number entry that checks the parsed value against the
                // parameter's min/max and stays open when it falls outside.
                Dialog dialog;
                try{
                    try{
                        dialog = new Dialog(mContext, R.style.DialogStyle);
                        dialog_tmp = dialog;
                        try{
                            dialog.setContentView(R.layout.dialog_set_param_keyboard);

                            Button button_confirm = (Button)dialog.findViewById(R.id.button_confirm);

                            TextView TV_dlg_name_param = (TextView)dialog.findViewById(R.id.TV_dlg_name_param);
                            TV_dlg_name_param.setText(mpool_param_name);

                            TextView TV_dlg_pool_name = (TextView)dialog.findViewById(R.id.TV_dlg_pool_name);
                            TV_dlg_pool_name.setText("");

                            TextView TV_dlg_min_val = (TextView)dialog.findViewById(R.id.TV_dlg_min_val);
                            TextView TV_dlg_max_val = (TextView)dialog.findViewById(R.id.TV_dlg_max_val);

                            // The labels show the real parameter bounds, matching the range check
                            // done on confirm.
                            TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                            TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());

                            EditText ET_dlg_set_val = (EditText)dialog.findViewById(R.id.ET_dlg_set_val);

                            ET_dlg_set_val.setKeyListener(mKeyListener);
                            ET_dlg_set_val.setRawInputType(mInputType);
                            ET_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            ET_dlg_set_val.setFilters(mFilterArray);

                            temp_val = GlobalParam.param[mpool_param_id].GetVal();
                            temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                            temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                            mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                            dialog.show();

                            button_confirm.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        GlobalParam.param[mpool_param_id].SetState(1);
                                        // A parse failure throws into the empty catch and leaves
                                        // the dialog open, with SetState(1) already applied.
                                        temp_val = Integer.parseInt(ET_dlg_set_val.getText().toString());
                                        // Example: min 1, max 100. Typing 100 sends 100 and
                                        // closes; typing 150 keeps the dialog open and shows a
                                        // toast.
                                        if(temp_val >= temp_val_min && temp_val <= temp_val_max)
                                        {
                                            ////////////// вызов из Activity
                                            loc_callback.callingBack(mpool_param_id, temp_val);
                                            dialog.cancel();
                                        }
                                        else
                                        {
                                            Toast.makeText(mContext, "недопустимое значение!!!", Toast.LENGTH_SHORT).show();
                                        }
                                    }catch(Exception exc_conn){}
                                }
                            });

                            ImageButton IB_Back = (ImageButton)dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                        }catch(Exception exc_conn){Log.v(TAG, exc_conn.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");}
                    }catch(Exception exc_main){}
                }catch(Exception exc_dialog_create){}
            }
            else
            if(mpool_param_type == 33)
            {
                // Type 33: a password prompt that sends the typed text through callingBackString.
                // It neither calls SetState nor pre-fills the editor.
                Dialog dialog;
                try{
                    try{
                        dialog = new Dialog(mContext, R.style.DialogStyle);
                        dialog_tmp = dialog;
                        try{
                            dialog.setContentView(R.layout.dialog_in_password);

                            Button button_confirm = (Button)dialog.findViewById(R.id.button_confirm_input_password);

                            EditText ET_dlg_set_val = (EditText)dialog.findViewById(R.id.ET_dlg_input_password);

                            ET_dlg_set_val.setKeyListener(mKeyListener);
                            ET_dlg_set_val.setRawInputType(mInputType);
                            // Only the shared key listener, input type and filters shape what can
                            // be typed; no starting text is set.
                            ET_dlg_set_val.setFilters(mFilterArray);

                            // The current value is loaded into temp_val, which this branch's
                            // handlers do not read.
                            temp_val = GlobalParam.param[mpool_param_id].GetVal();

                            ImageButton IB_password_cancel = (ImageButton)dialog.findViewById(R.id.IB_Back_input_password);

                            dialog.show();

                            // The layout-specific cancel button closes the dialog without sending
                            // anything.
                            IB_password_cancel.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                            // Sends the raw entered text for this id and closes. Because
                            // SetState(1) is not called, the parameter's state is left as it was.
                            button_confirm.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        ////////////// вызов из Activity
                                        loc_callback.callingBackString(mpool_param_id, ET_dlg_set_val.getText().toString());
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });


                            // The generic IB_Back id also closes the dialog; either cancel button
                            // ends it the same way.
                            ImageButton IB_Back = (ImageButton)dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        dialog.cancel();
                                    }catch(Exception exc_conn){}
                                }
                            });

                        }catch(Exception exc_conn){Log.v(TAG, exc_conn.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");}
                    }catch(Exception exc_main){}
                }catch(Exception exc_dialog_create){}
            }
        }
    };

    /**
     * Stores the parameter id, display name and dialog type that onClick later dispatches on.
     */
    public BtnParamString(Context context, int pool_param_id, String pool_param_name, int type) {
        super(context);

        mContext = context;
        mpool_param_id = pool_param_id;
        mpool_param_name = pool_param_name;
        mpool_param_type = type;
        // The fields are assigned before initComponent runs, so anything it reads from them
        // already holds the constructor arguments.
        initComponent();
        tmp_obj = this;
    }

}
