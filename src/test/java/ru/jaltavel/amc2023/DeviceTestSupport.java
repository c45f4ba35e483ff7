package ru.jaltavel.amc2023;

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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.RelayStation;

/**
 * Plumbing shared by the device screen tests: the relay/station stand-in on 127.0.0.1, one pool as
 * MainActivity.LoadPoolSettings leaves it, the device activity started as the pool list starts it
 * (intent typed ACT_INTENT, TCPClientService bound), and the user's taps on rows and dialogs.
 */
public class DeviceTestSupport {
    public static final String SN = "SN7", PW = "PW7";

    public final RelayStation station;
    public ActivityController<? extends Activity> controller;
    public Activity activity;

    /** Starts the stand-in on a free port and points the app at it. */
    public DeviceTestSupport() throws Exception {
        station = new RelayStation(SN, PW);
        int port = station.start(0);
        System.setProperty("relay.host", "127.0.0.1");
        System.setProperty("relay.port", Integer.toString(port));
    }

    /** The pool list holds one pool of this name and type; it is the current one. Parameters as at app start. */
    public static void pool(String name, int type) {
        Application app = RuntimeEnvironment.getApplication();
        GlobalParam.SetParamAllDefault();
        GlobalParam.poolSettings.clear();
        GlobalParam.btnViewPool.clear();
        PoolSettings p = new PoolSettings();
        p.SetNamePool(name);
        p.SetType(type);
        p.SetMode(1);
        p.SetSN(SN);
        p.SetPW(PW);
        p.SetLastDate("");
        GlobalParam.poolSettings.add(p);
        BtnViewPool tile = new BtnViewPool(app);
        tile.SetNamePool(name);
        tile.SetTypePool(p.GetTypeStr());
        tile.SetModePool(p.GetModeStr());
        tile.SetSN(SN);
        tile.SetLastDate("");
        GlobalParam.btnViewPool.add(tile);
        GlobalParam.pool_amount_curr = 1;
        GlobalParam.pool_index_curr = 0;
    }

    /** Starts the device activity as the pool list's GoToSelDevice does, with the service bindable. */
    public <T extends Activity> T launch(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        TCPClientService service = Robolectric.buildService(TCPClientService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TCPClientService.class), service.onBind(new Intent()));
        Intent intent = new Intent(app, cls);
        intent.setType("ACT_INTENT");
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controller = c;
        activity = c.get();
        idle();
        return c.get();
    }

    public void close() {
        if (controller != null) {
            if (!activity.isDestroyed()) controller.pause().stop().destroy();
            cancelTimers(activity.getWindow().getDecorView());
        }
        station.stop();
        idle();
    }

    /** The windows' own 100 ms timers outlive the screen; stop them so tests do not pile up threads. */
    private static void cancelTimers(View v) {
        for (Field f : v.getClass().getDeclaredFields()) {
            if (f.getType() != Timer.class) continue;
            f.setAccessible(true);
            try {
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
        idle();
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** The open dialog, if any. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The shown view whose text (or id name) is key: in the open dialog, else on the screen. */
    public View find(String key) {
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
        if (d != null) d.cancel();
        else activity.onBackPressed();
        idle();
    }

    /** Waits for the stand-in to log a write of address and returns it. */
    public RelayStation.Write awaitWrite(int address) throws InterruptedException {
        await("a write of " + address, 8000, () -> station.writes().stream().anyMatch(w -> w.address == address));
        return station.writes().stream().filter(w -> w.address == address).reduce((a, b) -> b).get();
    }

    /** The drawable resource the view with this id name was given as background. */
    public int background(String idName) {
        View v = find(idName);
        return v == null || v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private void tap(Predicate<String> text, String what) throws InterruptedException {
        await(what + " on screen", 8000, () -> find(text, what) != null);
        View v = find(text, what);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private View find(Predicate<String> text, String idName) {
        Dialog d = dialog();
        return search(d != null ? d.getWindow().getDecorView() : activity.getWindow().getDecorView(), text, idName);
    }

    private View search(View v, Predicate<String> text, String idName) {
        if (v.getVisibility() != View.VISIBLE) return null;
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
            return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
