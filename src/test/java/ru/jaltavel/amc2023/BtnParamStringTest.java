/*
 * Robolectric tests that build BtnParamString rows with the arguments the windows pass, tap them,
 * and drive the dialog each one opens through its buttons, keys and text fields. They then check
 * what reached the static callback and what was left in GlobalParam.param. setUp resets the
 * parameter table, makes a plain Activity and installs a callback that records every call as a
 * "kind id value" string, so each test compares one ordered list. Every row goes through row() so
 * that tearDown can cancel its timer. After each click, idle() runs the work the dialog posted to
 * the main looper, so the assertions see its effects.
 */
package ru.jaltavel.amc2023;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rows built with the arguments the windows pass, driven through their dialogs to the callback. */
@RunWith(RobolectricTestRunner.class)
public class BtnParamStringTest {

    private Activity activity;
    /**
     * Filled by the callback in call order; an empty list means the dialog sent nothing.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Every row built in a test, kept so tearDown can stop its timer.
     */
    private final List<BtnParamString> rows = new ArrayList<>();

    @Before
    public void setUp() {
        GlobalParam.SetParamAllDefault();
        GlobalParam.SetParamStateAllYes(); // as after the window's read reply
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Installed again in every setUp, so the callback writes into this test instance's own
        // calls list.
        BtnParamString.BtnParamStringCBInit(new BtnParamString.InterfaceBtnParamString() {
            public void callingBackString(int id, String val) { calls.add("string " + id + " " + val); }
            public void callingBack(int id, int val) { calls.add("value " + id + " " + val); }
            public void callingBackCommand(int id, int val) { calls.add("command " + id + " " + val); }
            public void callingBackGoto(int to) { calls.add("goto " + to); }
        });
    }

    @After
    public void tearDown() {
        // Stops the timers that a held button starts, so none of them keeps running after its test
        // ends.
        for (BtnParamString row : rows) row.TimerCancel();
    }

    private BtnParamString row(BtnParamString row) {
        rows.add(row);
        return row;
    }

    private void idle() {
        // Runs every task queued on the main looper, so posted dialog updates and timer steps are
        // applied before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row as the user does and returns the dialog it opened. */
    private Dialog tap(BtnParamString row) {
        // LLBtnParamString is the row's tap target; clicking it is what the windows' users do.
        row.findViewById(R.id.LLBtnParamString).performClick();
        idle();
        // Null when the tap opened no dialog, as the navigation test relies on.
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Writes the limits and the value straight into the shared table that the row reads when its
     * dialog opens.
     */
    private void setParam(int id, int min, int max, int val) {
        GlobalParam.param[id].SetValMin(min);
        GlobalParam.param[id].SetValMax(max);
        GlobalParam.param[id].SetVal(val);
    }

    // WinDetAlSens_pH's "Период:" row: each press moves one step and stops at min and max.
    @Test
    public void upDownDialogStepsAndStopsAtBounds() {
        BtnParamString period = row(new BtnParamString(activity, 177, "Период:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1));
        int step = GlobalParam.param[177].GetStep();
        // With min 10 and max 10+3*step the value starts one step above min, so the second minus
        // meets the lower bound.
        setParam(177, 10, 10 + 3 * step, 10 + step);
        Dialog dialog = tap(period);

        // 10+step, then 10, and the second press is held at min, which the displayed text
        // confirms.
        click(dialog, R.id.btn_minus);
        click(dialog, R.id.btn_minus);
        assertEquals(GlobalParam.param[177].GetValMinStr(),
                ((TextView) dialog.findViewById(R.id.TV_dlg_set_val)).getText().toString());
        // Three pluses reach 10+3*step and the fourth stays there; the following minus leaves
        // 10+2*step, the value that confirm sends.
        for (int i = 0; i < 4; i++) click(dialog, R.id.btn_plus);
        click(dialog, R.id.btn_minus);
        click(dialog, R.id.button_confirm);

        assertEquals(Collections.singletonList("value 177 " + (10 + 2 * step)), calls);
        // After confirm the parameter's state is 1.
        assertEquals(1, GlobalParam.param[177].GetState());
        assertFalse(dialog.isShowing());
    }

    // Holding "+" repeats the step from the row's timer up to max; release and confirm send max.
    @Test
    public void heldPlusRepeatsUntilMax() throws InterruptedException {
        BtnParamString period = row(new BtnParamString(activity, 177, "Период:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1));
        int step = GlobalParam.param[177].GetStep();
        int max = 3 * step;
        setParam(177, 0, max, 0);
        Dialog dialog = tap(period);

        // The long click starts the row's repeat timer for "+".
        dialog.findViewById(R.id.btn_plus).performLongClick();
        // Polls for at most about 5 s (100 × 50 ms), sleeping in real time so the timer can fire
        // and idling so its steps land; it stops once the value reaches max.
        for (int i = 0; i < 100 && GlobalParam.param[177].GetVal() != max; i++) {
            Thread.sleep(50);
            idle();
        }
        // A plain click after the hold; at max it adds nothing, so confirm still sends max.
        click(dialog, R.id.btn_plus);
        click(dialog, R.id.button_confirm);

        assertEquals(Collections.singletonList("value 177 " + max), calls);
    }

    // WinACCWork's setpoint row: the edit icon opens the seek bar; +/- move a step within min..max.
    @Test
    public void seekBarSendsMinPlusProgressAndStopsAtMax() {
        BtnParamString t = row(new BtnParamString(activity, 1, "t", BtnParamString.BTN_PARAM_EDIT_WORK_T));
        int step = GlobalParam.param[1].GetStep();
        // Range 50..50+10*step with the value one step below max, so the seek bar's progress
        // (value minus min) starts at 9*step.
        int max = 50 + 10 * step;
        setParam(1, 50, max, max - step);
        // For the work setpoint the dialog opens from the edit icon, not from the row tap.
        t.IB_Edit.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.seekBar);
        assertEquals(9 * step, bar.getProgress());

        // The first plus brings progress to 10*step (max); the second is held at max.
        click(dialog, R.id.btn_plus);
        click(dialog, R.id.btn_plus);
        assertEquals(10 * step, bar.getProgress());
        click(dialog, R.id.btn_minus);
        click(dialog, R.id.button_confirm);

        // One minus from max leaves 9*step, so 50+9*step, that is max-step, is sent.
        assertEquals(Collections.singletonList("value 1 " + (max - step)), calls);
        assertFalse(dialog.isShowing());
    }

    // The setpoint's seek bar moved and left with Back: the parameter keeps the value it opened with.
    @Test
    public void seekBarBackRestoresOpeningValue() {
        BtnParamString t = row(new BtnParamString(activity, 1, "t", BtnParamString.BTN_PARAM_EDIT_WORK_T));
        int step = GlobalParam.param[1].GetStep();
        // Opens at 50+5*step; the two pluses below move it toward 50+7*step before Back.
        setParam(1, 50, 50 + 10 * step, 50 + 5 * step);
        t.IB_Edit.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        click(dialog, R.id.btn_plus);
        click(dialog, R.id.btn_plus);
        click(dialog, R.id.IB_Back);

        // Back leaves the opening value in place and calls nothing.
        assertEquals(50 + 5 * step, GlobalParam.param[1].GetVal());
        assertTrue(calls.isEmpty());
    }

    // WinDetAlSens_pH's on/off row: the stored index comes pre-checked, a tap leaves one box
    // checked, the Back key sends nothing and the next opening starts afresh.
    @Test
    public void listDialogChecksOneBoxAndBackKeySendsNothing() {
        BtnParamString enable = row(new BtnParamString(activity, 176, "Опр.неиспр:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr));
        // Max is the number of choices and value 1 selects the second one, so its box opens
        // checked.
        setParam(176, 0, GlobalParam.OnOffStr.length, 1);

        Dialog dialog = tap(enable);
        LinearLayout list = dialog.findViewById(R.id.LL_sel_checkbox_list);
        assertEquals(GlobalParam.OnOffStr.length, list.getChildCount());
        assertEquals(Arrays.asList(false, true), checked(list));
        // Checking box 0 unchecks box 1, so one box stays checked.
        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList(true, false), checked(list));
        // The Back key dismisses the dialog and sends nothing, so the stored index is still 1.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(calls.isEmpty());

        // The reopened list shows the stored index again, not the choice left from the dismissed
        // dialog.
        dialog = tap(enable);
        list = dialog.findViewById(R.id.LL_sel_checkbox_list);
        assertEquals(GlobalParam.OnOffStr.length, list.getChildCount());
        assertEquals(Arrays.asList(false, true), checked(list));
        list.getChildAt(0).performClick();
        click(dialog, R.id.button_confirm);

        assertEquals(Collections.singletonList("value 176 0"), calls);
    }

    // A touch outside closes the list dialog without Back; the box tapped on the next opening is
    // the one sent.
    @Test
    public void listDialogClosedByTouchOutsideThenSendsNextChoice() {
        BtnParamString enable = row(new BtnParamString(activity, 176, "Опр.неиспр:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr));
        setParam(176, 0, GlobalParam.OnOffStr.length, 1);

        Dialog dialog = tap(enable);
        // An ACTION_UP at (-50, -50) lies outside the dialog window, which closes the dialog as a
        // cancel.
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -50, -50, 0));
        assertFalse(dialog.isShowing());
        dialog = tap(enable);
        ((LinearLayout) dialog.findViewById(R.id.LL_sel_checkbox_list)).getChildAt(0).performClick();
        click(dialog, R.id.button_confirm);

        assertEquals(Collections.singletonList("value 176 0"), calls);
    }

    /**
     * Reads only the first two boxes; every caller compares against a two-element list, matching
     * the two entries asserted for OnOffStr.
     */
    private static List<Boolean> checked(LinearLayout list) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < 2; i++) out.add(((CheckBox) list.getChildAt(i)).isChecked());
        return out;
    }

    // The number keyboard (with the key listener and filters the windows pass): a value
    // outside min..max gets a toast and the dialog stays; one inside is sent.
    @Test
    public void keyboardRefusesOutOfRangeAndSendsInRange() {
        BtnParamString period = row(new BtnParamString(activity, 177, "Период:", BtnParamString.BTN_PARAM_EDIT_PARAM_KEYBOARD,
                DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER,
                new InputFilter[]{new InputFilter.LengthFilter(4)}));
        // Range 1..60: "75" lies above it and "30" inside it.
        setParam(177, 1, 60, 10);
        Dialog dialog = tap(period);
        EditText field = dialog.findViewById(R.id.ET_dlg_set_val);

        field.setText("75");
        click(dialog, R.id.button_confirm);
        // An out-of-range value raises this toast, the dialog stays open and nothing is sent.
        assertEquals("недопустимое значение!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());

        field.setText("30");
        click(dialog, R.id.button_confirm);
        assertEquals(Collections.singletonList("value 177 30"), calls);
        assertFalse(dialog.isShowing());
    }

    // WinNotification's device-name row: the stored text is offered, the edited one is sent, cut
    // to the 50 characters of the device's field.
    @Test
    public void stringDialogSendsEditedTextCutToFilter() {
        BtnParamString name = row(new BtnParamString(activity, 145, "Имя устройства:", BtnParamString.BTN_PARAM_EDIT_STR,
                DigitsKeyListener.getInstance("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz._-"),
                128, new InputFilter[]{new InputFilter.LengthFilter(50)}));
        // The stored string is offered as the starting text of the field.
        GlobalParam.param[145].SetValString("POOL1");
        Dialog dialog = tap(name);
        EditText field = dialog.findViewById(R.id.ET_dlg_set_val);
        assertEquals("POOL1", field.getText().toString());

        char[] longName = new char[60];
        Arrays.fill(longName, 'A');
        // The 50-character LengthFilter applies to setText too, so the field holds 50 of the 60
        // 'A's.
        field.setText(new String(longName));
        click(dialog, R.id.button_confirm);

        assertEquals(Collections.singletonList("string 145 " + new String(longName, 0, 50)), calls);
    }

    // WinACCService's date/time row: Back drops the edits, confirm writes params 40..45
    // (minutes and weekday wrap around) and reports the row.
    @Test
    public void dateTimeWritesParamsOnlyOnConfirm() {
        BtnParamString clock = row(new BtnParamString(activity, 40, "", BtnParamString.BTN_PARAM_EDIT_DATE_TIME));
        // Start values for params 40..45, one per field of the date/time row.
        int[] start = {0, 12, 7, 15, 6, 24};
        for (int i = 0; i < 6; i++) GlobalParam.param[40 + i].SetVal(start[i]);

        Dialog dialog = tap(clock);
        click(dialog, R.id.btn_plus_min);
        click(dialog, R.id.btn_plus_hour);
        // Back after a minute and an hour change closes the dialog; the loop below shows that all
        // six params are unchanged.
        click(dialog, R.id.IB_Back);
        assertFalse(dialog.isShowing());
        assertTrue(calls.isEmpty());
        for (int i = 0; i < 6; i++) assertEquals(start[i], GlobalParam.param[40 + i].GetVal());

        dialog = tap(clock);
        // Minus from minute 0 wraps to 59; plus-day turns param 42 from 7 to 1; plus-year turns
        // param 45 from 24 to 25.
        click(dialog, R.id.btn_minus_min);
        click(dialog, R.id.btn_plus_day);
        click(dialog, R.id.btn_plus_year);
        assertEquals(GlobalParam.StrFormatGetTime(59),
                ((TextView) dialog.findViewById(R.id.TV_dlg_set_val_min)).getText().toString());
        click(dialog, R.id.button_confirm);

        // Confirm reports the row's own id with 0 and writes the edited fields into params 40..45.
        assertEquals(Collections.singletonList("value 40 0"), calls);
        int[] expected = {59, 12, 1, 15, 6, 25};
        for (int i = 0; i < 6; i++) assertEquals(expected[i], GlobalParam.param[40 + i].GetVal());
    }

    // An ESC window's НАСТРОЙКИ row: the typed PIN goes to the window as text, cut to 4 digits.
    @Test
    public void pinRowSendsTypedPin() {
        BtnParamString settings = row(new BtnParamString(activity, 125, "НАСТРОЙКИ", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD,
                DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER, new InputFilter[]{new InputFilter.LengthFilter(4)}));
        Dialog dialog = tap(settings);
        ((EditText) dialog.findViewById(R.id.ET_dlg_input_password)).setText("12345");
        // The PIN goes to the callback as a string under the row's id 125.
        click(dialog, R.id.button_confirm_input_password);

        assertEquals(Collections.singletonList("string 125 1234"), calls);
        assertFalse(dialog.isShowing());
    }

    // WinSetPassAdj's new-password row: the entered PIN is offered as 4 digits; an empty field
    // sends nothing, a typed PIN is sent as a number.
    @Test
    public void newPasswordRowSendsNumberAndIgnoresEmptyField() {
        // The value 42 passed here is shown zero-padded to four digits as "0042".
        BtnParamString newPass = row(new BtnParamString(activity, 1, "Новый пароль:", BtnParamString.BTN_PARAM_EDIT_SET_PASS, 42,
                DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER,
                new InputFilter[]{new InputFilter.LengthFilter(4)}));
        Dialog dialog = tap(newPass);
        EditText field = dialog.findViewById(R.id.ET_dlg_set_val);
        assertEquals("0042", field.getText().toString());

        // An empty field keeps the dialog open and sends nothing.
        field.setText("");
        click(dialog, R.id.button_confirm);
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());

        field.setText("7315");
        click(dialog, R.id.button_confirm);
        // A typed PIN is sent through the numeric callback under the row's id.
        assertEquals(Collections.singletonList("value 1 7315"), calls);
        assertFalse(dialog.isShowing());
    }

    // A weekday row of WinFiltCyclesDaysWeek navigates; WinACCWashingAuto's start row sends its
    // command; neither opens a dialog.
    @Test
    public void navigationAndCommandRowsReachTheirCallbacks() {
        BtnParamString thursday = row(new BtnParamString(activity, 3, "ЧТ", BtnParamString.BTN_PARAM_EDIT_EMPTY));
        BtnParamString wash = row(new BtnParamString(activity, 110, "Запуск промывки", BtnParamString.BTN_PARAM_EDIT_COMMAND_STATUS));

        // The empty-edit row reports its id as a goto; the command row reports its id with 0.
        tap(thursday);
        tap(wash);

        assertEquals(Arrays.asList("goto 3", "command 110 0"), calls);
        // Neither tap opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
