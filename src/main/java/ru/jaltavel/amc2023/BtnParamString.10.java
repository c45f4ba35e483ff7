/*
 * A layout that edits one numeric entry of the shared GlobalParam.param table. ClickEditImage
 * opens a dialog whose seek bar spans the entry's min to max range. Dragging the bar or pressing
 * +/- writes the step-rounded value straight into the entry, confirm forwards it through the
 * static callback, and cancelling writes back the value the dialog opened with. TimerTick
 * separately steps a plain value and minute, hour, day, date, month and year fields on a
 * background timer according to long-press flags, and reports each change to a Handler. The
 * temp_val fields are shared between the dialog code and the tick code.
 */
package ru.jaltavel.amc2023;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The constructor stores only the context, which ClickEditImage needs to build its dialog and look
 * up the tint colour.
 */
public class BtnParamString extends RelativeLayout {

    /**
     * Index into GlobalParam.param; every read and write in the dialog goes through this entry.
     */
    private int mpool_param_id;
    /**
     * Shown as the dialog's parameter name.
     */
    private String mpool_param_name;
    /**
     * Increment for +/- and the granularity values are rounded to; loaded from the entry when the
     * dialog opens and also used by TimerTick. It must be nonzero, since seek-bar progress is
     * divided by it.
     */
    private int mpool_param_step;

    private Context mContext;
    /**
     * Static, so one registered callback serves every instance, and each BtnParamStringCBInit call
     * replaces it.
     */
    private static InterfaceBtnParamString loc_callback;
    /**
     * Listener for value, string, command and goto events; of these, only callingBack is invoked
     * in this class.
     */
    interface InterfaceBtnParamString {
        void callingBack(int param_id, int new_val);
        void callingBackString(int param_id, String new_val);
        void callingBackCommand(int command_id, int extra_id);
        void callingBackGoto(int goto_id);
    }

    /**
     * Null-checked by TimerCancel, so cancelling before any timer exists does nothing.
     */
    private Timer timer;
    /**
     * TimerTick sends empty message 0 here after each change, so the display can be refreshed on
     * the handler's thread rather than on the timer thread.
     */
    private Handler handler_view_val;

    public BtnParamString(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * TimerTick only counts this down, one per tick, stopping at zero.
     */
    private int cnt_timeout_delay_calibr=0;

    /**
     * Long-press flags, tested by TimerTick in an else-if chain in this order: minus, plus, then
     * minus/plus for minute, hour, day, date, month and year. If several are set, only the first
     * one acts.
     */
    private boolean fl_long_press_minus=false;
    private boolean fl_long_press_minus_min=false;
    private boolean fl_long_press_minus_hour=false;
    private boolean fl_long_press_minus_day=false;
    private boolean fl_long_press_minus_date=false;
    private boolean fl_long_press_minus_month=false;
    private boolean fl_long_press_minus_year=false;
    private boolean fl_long_press_plus=false;
    private boolean fl_long_press_plus_min=false;
    private boolean fl_long_press_plus_hour=false;
    private boolean fl_long_press_plus_day=false;
    private boolean fl_long_press_plus_date=false;
    private boolean fl_long_press_plus_month=false;
    private boolean fl_long_press_plus_year=false;
    /**
     * Ticks held on plain +/- since the last stage change; every 500 ticks moves cnt_step up one.
     */
    private int cnt_timer_step=0;
    /**
     * Ticks since the last value change; reset to 0 each time a value moves.
     */
    private int cnt_timer=0;
    /**
     * Acceleration stage 0, 1 or 2, capped at 2.
     */
    private int cnt_step=0;
    /**
     * Working value stepped by plain +/- and clamped to temp_val_min..temp_val_max. ClickEditImage
     * also stores the entry's opening value here, which cancel puts back.
     */
    private int temp_val=0;
    /**
     * Serves both as the lower clamp for temp_val and as the minute field wrapped over 0-59, so
     * stepping minutes moves the clamp as well.
     */
    private int temp_val_min=0;
    private int temp_val_max=0;
    /**
     * When TimerTick steps them, the hour, day, date, month and year fields wrap over 0-23, 1-7,
     * 1-31, 1-12 and 20-50 respectively.
     */
    private int temp_val_hour=0;
    private int temp_val_day=0;
    private int temp_val_date=0;
    private int temp_val_month=0;
    private int temp_val_year=0;

    // Long-press repeat: while a button is held the value changes periodically,
    // and for plain +/- the repeat rate speeds up the longer it is held.
    private void TimerTick()
    {
        // Runs on every tick, whether or not any button is held.
        if(cnt_timeout_delay_calibr!=0) cnt_timeout_delay_calibr--;

        if(fl_long_press_minus)
        {
            // Stage 0 changes the value every 20 ticks, stage 1 every 5 and stage 2 every 2. So
            // the first 500 ticks give 25 changes, the next 500 give 100, and after that there is
            // one change every other tick.
            cnt_timer_step++;
            if(cnt_timer_step>=500) {cnt_timer_step=0; cnt_step++; if(cnt_step>2) cnt_step=2;}
            cnt_timer++;
            if(cnt_step==0)
            {
                if(cnt_timer>=20)
                {
                    cnt_timer=0;
                    temp_val-=mpool_param_step;
                    // Clamped rather than wrapped: with min 0 and step 5, a value of 3 becomes -2
                    // and is set to 0.
                    if(temp_val<temp_val_min) temp_val=temp_val_min;
                    // Sent only when a value actually changed, to ask the handler to show it.
                    handler_view_val.sendEmptyMessage(0);
                }
            }
            else if(cnt_step==1)
            {
                if(cnt_timer>=5)
                {
                    cnt_timer=0;
                    temp_val-=mpool_param_step;
                    if(temp_val<temp_val_min) temp_val=temp_val_min;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
            else if(cnt_step==2)
            {
                if(cnt_timer>=2)
                {
                    cnt_timer=0;
                    temp_val-=mpool_param_step;
                    if(temp_val<temp_val_min) temp_val=temp_val_min;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
        }
        else if(fl_long_press_plus)
        {
            cnt_timer_step++;
            // Shares cnt_timer_step and cnt_step with the minus branch, so both directions use the
            // same acceleration state.
            if(cnt_timer_step>=500) {cnt_timer_step=0; cnt_step++; if(cnt_step>2) cnt_step=2;}

            cnt_timer++;
            if(cnt_step==0)
            {
                if(cnt_timer>=20)
                {
                    cnt_timer=0;
                    temp_val+=mpool_param_step;
                    // Clamped at temp_val_max: with max 100 and step 5, a value of 98 becomes 103
                    // and is cut to 100.
                    if(temp_val>temp_val_max) temp_val=temp_val_max;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
            else if(cnt_step==1)
            {
                if(cnt_timer>=5)
                {
                    cnt_timer=0;
                    temp_val+=mpool_param_step;
                    if(temp_val>temp_val_max) temp_val=temp_val_max;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
            else if(cnt_step==2)
            {
                if(cnt_timer>=2)
                {
                    cnt_timer=0;
                    temp_val+=mpool_param_step;
                    if(temp_val>temp_val_max) temp_val=temp_val_max;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
        }
        else if(fl_long_press_minus_min)
        {
            // The date and time fields move one unit every 20 ticks, and only while cnt_step is 0.
            // They never advance cnt_timer_step, so they never accelerate.
            cnt_timer++;
            if(cnt_step==0)
            {
                if(cnt_timer>=20)
                {
                    cnt_timer=0;
                    temp_val_min--;
                    // Minute 0 minus one wraps to 59; the plus branch wraps 59 to 0.
                    if(temp_val_min<0) temp_val_min=59;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
        }
        else if(fl_long_press_plus_min)
        {
            cnt_timer++;
            if(cnt_step==0)
            {
                if(cnt_timer>=20)
                {
                    cnt_timer=0;
                    temp_val_min++;
                    if(temp_val_min>59) temp_val_min=0;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
        }
        else if(fl_long_press_minus_hour)
        {
            cnt_timer++;
            if(cnt_step==0)
            {
                if(cnt_timer>=20)
                {
                    cnt_timer=0;
                    temp_val_hour--;
                    // Hour 0 minus one wraps to 23.
                    if(temp_val_hour<0) temp_val_hour=23;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
        }
        else if(fl_long_press_plus_hour)
        {
            cnt_timer++;
            if(cnt_step==0)
            {
                if(cnt_timer>=20)
                {
                    cnt_timer=0;
                    temp_val_hour++;
                    if(temp_val_hour>23) temp_val_hour=0;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
        }
        else if(fl_long_press_minus_day)
        {
            cnt_timer++;
            if(cnt_step==0)
            {
                if(cnt_timer>=20)
                {
                    cnt_timer=0;
                    temp_val_day--;
                    // Day counts from 1, so day 1 minus one wraps to 7.
                    if(temp_val_day<1) temp_val_day=7;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
        }
        else if(fl_long_press_plus_day)
        {
            cnt_timer++;
            if(cnt_step==0)
            {
                if(cnt_timer>=20)
                {
                    cnt_timer=0;
                    temp_val_day++;
                    if(temp_val_day>7) temp_val_day=1;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
        }
        else if(fl_long_press_minus_date)
        {
            cnt_timer++;
            if(cnt_step==0)
            {
                if(cnt_timer>=20)
                {
                    cnt_timer=0;
                    temp_val_date--;
                    // Date 1 wraps to 31, whatever the month.
                    if(temp_val_date<1) temp_val_date=31;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
        }
        else if(fl_long_press_plus_date)
        {
            cnt_timer++;
            if(cnt_step==0)
            {
                if(cnt_timer>=20)
                {
                    cnt_timer=0;
                    temp_val_date++;
                    if(temp_val_date>31) temp_val_date=1;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
        }
        else if(fl_long_press_minus_month)
        {
            cnt_timer++;
            if(cnt_step==0)
            {
                if(cnt_timer>=20)
                {
                    cnt_timer=0;
                    temp_val_month--;
                    if(temp_val_month<1) temp_val_month=12;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
        }
        else if(fl_long_press_plus_month)
        {
            cnt_timer++;
            if(cnt_step==0)
            {
                if(cnt_timer>=20)
                {
                    cnt_timer=0;
                    temp_val_month++;
                    if(temp_val_month>12) temp_val_month=1;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
        }
        else if(fl_long_press_minus_year)
        {
            cnt_timer++;
            if(cnt_step==0)
            {
                if(cnt_timer>=20)
                {
                    cnt_timer=0;
                    temp_val_year--;
                    // Year stays within 20-50: 20 minus one wraps to 50, and 50 plus one wraps to
                    // 20.
                    if(temp_val_year<20) temp_val_year=50;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
        }
        else if(fl_long_press_plus_year)
        {
            cnt_timer++;
            if(cnt_step==0)
            {
                if(cnt_timer>=20)
                {
                    cnt_timer=0;
                    temp_val_year++;
                    if(temp_val_year>50) temp_val_year=20;
                    handler_view_val.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * A TimerTask runs on the Timer's background thread, so UI updates from TimerTick have to go
     * through handler_view_val.
     */
    class UpdateTimeTask extends  TimerTask
    {
        public void run()
        {
            TimerTick();
        }
    }

    /**
     * Timer.cancel stops any further scheduled ticks. A cancelled Timer cannot be scheduled again,
     * so restarting needs a new Timer.
     */
    public void TimerCancel()
    {
        if(timer!=null)
            timer.cancel();
    }

    /**
     * Must be called before any dialog is confirmed. The confirm handler calls loc_callback; with
     * none set, that call throws inside its try, and the dialog is not dismissed.
     */
    public static void BtnParamStringCBInit(InterfaceBtnParamString callback)
    {
        loc_callback=callback;
    }

/**
 * Builds and shows the seek-bar dialog for entry mpool_param_id. Progress is offset from the
 * entry's minimum: value = min + progress rounded down to a multiple of the step. Exceptions
 * raised while filling the dialog are logged; a failure to create the Dialog itself is swallowed
 * by the outer catch.
 */
private void ClickEditImage() {
    try {
        final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
        try {
            dialog.setContentView(R.layout.dialog_set_param_seek_bar);


            ImageButton btn_minus = (ImageButton) dialog.findViewById(R.id.btn_minus);
            ImageButton btn_plus = (ImageButton) dialog.findViewById(R.id.btn_plus);

            Button btn_action = (Button) dialog.findViewById(R.id.button_confirm);

            TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
            TV_dlg_name_param.setText(mpool_param_name);
            TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
            // The pool-name line is left blank in this dialog.
            TV_dlg_pool_name.setText("");
            TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
            TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
            TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);

            // The current, minimum and maximum values come from the entry as ready-formatted
            // strings.
            TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
            TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
            TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());

            // The step is read here, before the listeners that divide by it are attached.
            mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();
            // The value the dialog opens with, put back if it is cancelled.
            temp_val = GlobalParam.param[mpool_param_id].GetVal();

            dialog.show();
            // +/- move the bar by one step, and SeekBar keeps progress within 0..max. The
            // resulting progress change runs onProgressChanged, which writes the entry.
            btn_minus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                        seekBar.setProgress(seekBar.getProgress() - mpool_param_step);
                    } catch (Exception e) {
                    }
                }
            });
            btn_plus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                        seekBar.setProgress(seekBar.getProgress() + mpool_param_step);
                    } catch (Exception e) {
                    }
                }
            });
            // Confirm marks the entry with state 1, sends the rounded value to the callback and
            // then dismisses the dialog.
            btn_action.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        GlobalParam.param[mpool_param_id].SetState(1);
                        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                        // Uses the same rounding as onProgressChanged: with min 10, step 5 and
                        // progress 13, 13/5 = 2, 2*5 = 10, so the value is 20.
                        loc_callback.callingBack(mpool_param_id, (seekBar.getProgress() / mpool_param_step) * mpool_param_step
                                + GlobalParam.param[mpool_param_id].GetValMin());
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
            SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
            // Tints both the bar and its thumb with the orange colour resource.
            final int color = ContextCompat.getColor(mContext, R.color.colorOrangeAcon100);
            seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            // setMax comes before setProgress because progress is clamped to the current max. For
            // example, min 10 and max 50 give a range of 0..40, and a value of 25 sits at progress
            // 15.
            seekBar.setMax(GlobalParam.param[mpool_param_id].GetValMax() - GlobalParam.param[mpool_param_id].GetValMin());
            seekBar.setProgress(GlobalParam.param[mpool_param_id].GetVal() - GlobalParam.param[mpool_param_id].GetValMin());
            // Attached after the initial setProgress, so placing the bar on open writes nothing to
            // the entry.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar s) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar s) {
                }

                @Override
                public void onProgressChanged(SeekBar s, int progress, boolean input) {
                    TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                    // Writes on every move, including moves made by the +/- buttons, so the entry
                    // changes before confirm. Integer division rounds down to whole steps: with
                    // step 5 and min 0, progress 7 gives 5.
                    GlobalParam.param[mpool_param_id].SetVal((progress / mpool_param_step) * mpool_param_step
                            + GlobalParam.param[mpool_param_id].GetValMin());
                    TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                }
            });

            // The back image cancels the dialog rather than dismissing it, so the cancel listener
            // below restores the opening value.
            ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
            IB_Back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                    }
                }
            });
            // Back, the Back key and a touch outside cancel the dialog and put the opening value back
            // into the shared parameter; confirm dismisses it, so the sent value stays.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // Writes the entry directly; no callback is sent on cancel.
                    GlobalParam.param[mpool_param_id].SetVal(temp_val);
                }
            });
        } catch (Exception e) {
            // getLocalizedMessage may return null, which string concatenation turns into the text
            // "null".
            Log.v("BtnParamString", e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }catch(Exception e){}
}
}
