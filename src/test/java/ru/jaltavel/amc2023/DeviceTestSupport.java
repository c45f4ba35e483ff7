package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.RelayStation;

/**
 * Plumbing shared by the device screen tests, as a rule each test class holds: the relay/station stand-in
 * on 127.0.0.1, one pool as MainActivity.LoadPoolSettings leaves it, the device activity started as the
 * pool list starts it (intent typed ACT_INTENT, TCPClientService bound), and the user's taps on rows and dialogs.
 */
public class DeviceTestSupport extends ExternalResource {
    public static final String SN = "SN7", PW = "PW7";

    private final int dev;
    private final String poolName;
    private final int type, pinOffset;
    private RelayStation station;
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    /** Device dev in a pool of this name and type; the station holds settings PIN 1234 and service PIN 5678 at pinOffset. */
    public DeviceTestSupport(int dev, String poolName, int type, int pinOffset) {
        this.dev = dev;
        this.poolName = poolName;
        this.type = type;
        this.pinOffset = pinOffset;
    }

    /** A device whose screens ask no PIN. */
    public DeviceTestSupport(int dev, String poolName, int type) {
        this(dev, poolName, type, 0);
    }

    /** Starts the stand-in on a free port, points the app at it and sets up the pool list. */
    @Override
    protected void before() throws Exception {
        station = new RelayStation(SN, PW);
        int port = station.start(0);
        System.setProperty("relay.host", "127.0.0.1");
        System.setProperty("relay.port", Integer.toString(port));
        pool();
        // This sets two four-digit PINs from pinOffset on: 1, 2, 3, 4 is 1234 for settings and 5,
        // 6, 7, 8 is 5678 for service. An offset of 0 sets no PINs.
        if (pinOffset > 0) station.set(dev, 1, pinOffset, 1, 2, 3, 4, 5, 6, 7, 8);
    }

    /** The pool list holds one pool of this name and type; it is the current one. Parameters as at app start. */
    private void pool() {
        Application app = RuntimeEnvironment.getApplication();
        // Resetting the parameters and both lists drops the previous test's pools, so index 0 is
        // always this pool.
        GlobalParam.SetParamAllDefault();
        GlobalParam.poolSettings.clear();
        GlobalParam.btnViewPool.clear();
        PoolSettings p = new PoolSettings();
        p.SetNamePool(poolName);
        p.SetType(type);
        p.SetMode(1);
        p.SetSN(SN);
        p.SetPW(PW);
        p.SetLastDate("");
        GlobalParam.poolSettings.add(p);
        BtnViewPool tile = new BtnViewPool(app);
        tile.SetNamePool(poolName);
        tile.SetTypePool(p.GetTypeStr());
        tile.SetModePool(p.GetModeStr());
        tile.SetSN(SN);
        tile.SetLastDate("");
        GlobalParam.btnViewPool.add(tile);
        GlobalParam.pool_amount_curr = 1;
        // The pool is current at index 0, which assertPoolListWithVisitRecorded reads back.
        GlobalParam.pool_index_curr = 0;
    }

    /** Starts the device activity as the pool list's GoToSelDevice does, with the service bindable. */
    public <T extends Activity> T launch(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        TCPClientService service = Robolectric.buildService(TCPClientService.class).create().get();
        // Binding is registered before the activity is set up, so its bindService gets this
        // service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TCPClientService.class), service.onBind(new Intent()));
        Intent intent = new Intent(app, cls);
        // The pool list starts the device activity with this type, and the screen is started the
        // same way here.
        intent.setType("ACT_INTENT");
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controller = c;
        activity = c.get();
        idle();
        return c.get();
    }

    /** Opens the device from the pool list and waits for the link and the ESC screen's rows. */
    public void open(Class<? extends Activity> cls) throws InterruptedException {
        launch(cls);
        // The link and the ESC rows may take up to 12 s to appear.
        await("the ESC rows", 12000, () -> shows("РАБОТА"));
    }

    @Override
    protected void after() {
        if (controller != null) {
            // The lifecycle runs only when the activity is not already destroyed.
            if (!activity.isDestroyed()) controller.pause().stop().destroy();
            // Timers are cancelled after destroy. They hang off views, so the whole decor view is
            // walked.
            cancelTimers(activity.getWindow().getDecorView());
        }
        station.stop();
        idle();
    }

    /** The windows' own 100 ms timers outlive the screen; stop them so tests do not pile up threads. */
    private static void cancelTimers(View v) {
        // Only fields declared on the view's own class are seen, and only those typed exactly
        // Timer.
        for (Field f : v.getClass().getDeclaredFields()) {
            if (f.getType() != Timer.class) continue;
            f.setAccessible(true);
            try {
                // A Timer field that is still null is skipped.
                if (f.get(v) != null) ((Timer) f.get(v)).cancel();
            } catch (IllegalAccessException ignored) {
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cancelTimers(((ViewGroup) v).getChildAt(i));
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (where replies are parsed) until cond holds; fails after timeoutMs. */
    public static void await(String what, long timeoutMs, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // The first idle lets a condition that is already met pass without sleeping.
        idle();
        while (!cond.getAsBoolean()) {
            // The condition is checked before the deadline, so a last check still happens right
            // after the timeout.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** The open dialog, if any. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog also returns dialogs that are already closed, so only a showing one
        // counts.
        return d != null && d.isShowing() ? d : null;
    }

    /** The shown view whose text (or id name) is key: in the open dialog, else on the screen. */
    public View find(String key) {
        // key matches either a view's text or its id entry name.
        return find(text -> text.equals(key), key);
    }

    public boolean shows(String key) {
        return find(key) != null;
    }

    /** Waits until key shows, then taps it (or the row holding it) as the user does. */
    public void tap(String key) throws InterruptedException {
        tap(text -> text.equals(key), key);
    }

    /** The same for the first shown text that matches regex (a row named by a live value). */
    public void tapMatching(String regex) throws InterruptedException {
        tap(text -> text.matches(regex), regex);
    }

    /** Types text into the shown EditText with this id name. */
    public void enter(String idName, String text) {
        ((TextView) find(idName)).setText(text);
    }

    /** The text of the shown TextView with this id name. */
    public String text(String idName) {
        View v = find(idName);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The value text of the shown row whose name is name, or null. */
    public String value(String name) {
        View v = find(name);
        if (v == null) return null;
        while (!(v instanceof BtnParamString)) v = (View) v.getParent();
        return ((BtnParamString) v).getTVParamVal().getText().toString();
    }

    /** Back as the user presses it: closes the open dialog, else the screen's Back. */
    public void back() {
        Dialog d = dialog();
        // cancel() behaves as Back on a dialog, so no confirm runs.
        if (d != null) d.cancel();
        else activity.onBackPressed();
        idle();
    }

    /** The ESC screen shows the pool's name, the device's label, the link (icon) and these menu rows. */
    public void assertEsc(String label, String icon, String... rows) throws InterruptedException {
        assertTrue(shows(poolName) && shows(label));
        awaitLink(icon);
        for (String row : rows) assertTrue(row, shows(row));
    }

    public void awaitLink(String icon) throws InterruptedException {
        // The link counts as up when the icon's background is the is_connect drawable.
        await("the link icon", 3000, () -> background(icon) == R.drawable.is_connect);
    }

    /** Back from a screen to ESC, and back again to the pool list, which records the visit. */
    public void backToEscAndPoolList() throws InterruptedException {
        back(); // the screen -> ESC
        await("ESC", 3000, () -> shows("РАБОТА"));
        back(); // ESC -> pool list
        assertPoolListWithVisitRecorded();
    }

    /** The pool list has been started and the pool records today's visit. */
    public void assertPoolListWithVisitRecorded() {
        // getNextStartedActivity takes the next started intent from the queue, so each call sees a
        // new one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMainWin.class.getName(), next.getComponent().getClassName());
        // The visit date uses the dd.MM.yyyy format of today in the default locale.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date()),
                GlobalParam.poolSettings.get(0).GetLastDate());
    }

    /** Taps the menu row and enters pin in its password dialog. */
    public void unlock(String row, String pin) throws InterruptedException {
        tap(row);
        enter("ET_dlg_input_password", pin);
        tap("button_confirm_input_password");
    }

    /** The wrong PIN leaves the menu with a toast; pin opens the screen with firstRow. */
    public void unlockOnlyWithPin(String row, String wrong, String pin, String firstRow) throws InterruptedException {
        unlock(row, wrong);
        assertEquals("неверный пароль!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(shows("РАБОТА"));
        assertFalse(shows(firstRow));
        unlock(row, pin);
        await(firstRow, 5000, () -> shows(firstRow));
    }

    /** Taps a +/- row, steps it up once and confirms. */
    public void stepUp(String row) throws InterruptedException {
        tap(row);
        tap("btn_plus");
        tap("button_confirm");
    }

    /** Taps a list row, picks label and confirms. */
    public void choose(String row, String label) throws InterruptedException {
        tap(row);
        // List entries carry three leading spaces before their label.
        tap("   " + label);
        tap("button_confirm");
    }

    /** The row shows shown; stepping it up once writes written at address. */
    public void assertStepUp(String row, String shown, int address, int written) throws InterruptedException {
        awaitValue(row, shown);
        stepUp(row);
        assertWrite(address, written);
    }

    /** The row shows shown; picking label writes written at address. */
    public void assertChoose(String row, String shown, String label, int address, int written)
            throws InterruptedException {
        awaitValue(row, shown);
        choose(row, label);
        assertWrite(address, written);
    }

    /** Waits until the row named row shows text as its value. */
    public void awaitValue(String row, String text) throws InterruptedException {
        await(row + " = " + text, 8000, () -> text.equals(value(row)));
    }

    /** The station got value at address from this device. */
    public void assertWrite(int address, int value) throws InterruptedException {
        RelayStation.Write w = awaitWrite(address);
        assertEquals(dev, w.device);
        assertEquals(value, w.value);
    }

    /** The event list shows event; clearing writes 0 to address 9; once the station's log counts none at countOffset, it goes. */
    public void clearEventLog(String event, int countOffset) throws InterruptedException {
        tap("СПИСОК СОБЫТИЙ");
        await("the event", 5000, () -> shows(event));
        tap("ОЧИСТИТЬ СПИСОК");
        assertWrite(9, 0);
        set(12, countOffset, 0);
        await("the emptied list", 5000, () -> !shows(event));
        back();
    }

    /** The controller's clock row: yearButton steps the year by step; confirming writes it and the other five registers. */
    public void stepClockYear(String yearButton, int step) throws InterruptedException {
        // This matches rows like "HH:MM weekday dd.MM.20yy".
        tapMatching("\\d\\d:\\d\\d +\\S+ +\\d\\d\\.\\d\\d\\.20\\d\\d");
        tap(yearButton);
        tap("button_confirm");
        // The year is written as its last two digits plus step.
        assertWrite(2450, LocalDate.now().getYear() - 2000 + step);
        // For the other five registers only their arrival is checked, not their values.
        for (int address : new int[]{2410, 2420, 2430, 2440, 2460}) awaitWrite(address);
    }

    /** Remote control → notifications: the row shows old; the text typed into its dialog reaches address. */
    public void editNotification(String row, String old, String text, int address) throws InterruptedException {
        tap("УДАЛЕННОЕ УПРАВЛЕНИЕ");
        tap("ОПОВЕЩЕНИЯ");
        awaitValue(row, old);
        tap(row);
        enter("ET_dlg_set_val", text);
        tap("button_confirm");
        assertEquals(text, awaitWrite(address).text);
    }

    /** Sets reply bytes of this device's read code from frame offset on. */
    public void set(int code, int offset, int... bytes) {
        station.set(dev, code, offset, bytes);
    }

    /** Sets the ASCII text s in the station's reply to code from offset on. */
    public void setText(int code, int offset, String s) {
        // US_ASCII turns each non-ASCII character into '?', so every value is 0..127.
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        int[] v = new int[b.length];
        for (int i = 0; i < b.length; i++) v[i] = b[i];
        set(code, offset, v);
    }

    /** Whether a shown text matches regex. */
    public boolean showsMatching(String regex) {
        return find(text -> text.matches(regex), regex) != null;
    }

    /** Waits for the stand-in to log a write of address and returns it. */
    public RelayStation.Write awaitWrite(int address) throws InterruptedException {
        await("a write of " + address, 8000, () -> station.writes().stream().anyMatch(w -> w.address == address));
        // If an address was written more than once, the last write is returned.
        return station.writes().stream().filter(w -> w.address == address).reduce((a, b) -> b).get();
    }

    /** The drawable resource the view with this id name was given as background. */
    public int background(String idName) {
        View v = find(idName);
        // The result is 0 when the view is not shown or has no background.
        return v == null || v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private void tap(Predicate<String> text, String what) throws InterruptedException {
        await(what + " on screen", 8000, () -> find(text, what) != null);
        // The view is searched again because the wait only checked that it exists.
        View v = find(text, what);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private View find(Predicate<String> text, String idName) {
        Dialog d = dialog();
        // While a dialog shows, only the dialog is searched and the screen behind it is not.
        return search(d != null ? d.getWindow().getDecorView() : activity.getWindow().getDecorView(), text, idName);
    }

    private View search(View v, Predicate<String> text, String idName) {
        // An invisible or gone view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The search is depth-first, so the first match in child order wins.
        if ((v instanceof TextView && text.test(((TextView) v).getText().toString())) || idName.equals(idName(v))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = search(((ViewGroup) v).getChildAt(i), text, idName);
                if (f != null) return f;
            }
        }
        return null;
    }

    private String idName(View v) {
        try {
            // Views without an id (≤ 0) have no name. Ids missing from the resources throw, and
            // they count as no name too.
            return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
