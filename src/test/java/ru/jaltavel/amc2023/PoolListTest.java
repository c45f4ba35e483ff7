/*
 * Checks the app's start and its pool list on real activities under Robolectric. Pools are seeded
 * into the "myNames" preferences and MainActivity's splash is built. Each activity the app then
 * starts is taken from the shadow application and built by next from that very intent.
 * GlobalParam's static lists hold the loaded pools and their tile views across activities, so
 * setUp empties them before every test. Calling setUp in the middle of a test stands for a new
 * process in which the preferences survive. Helpers deliver permission-dialog answers and search
 * the visible view tree for exact text.
 */
package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start and the pool list as the user meets them: MainActivity's splash opens ActivityMainWin,
 * whose tiles come from the "myNames" preferences; every screen the app starts is built from the
 * intent it started.
 */
@RunWith(RobolectricTestRunner.class)
public class PoolListTest {
    private Application app;
    /**
     * The same preferences file that the app reads pools from: save writes into it, and the edit
     * test asserts on its keys.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("myNames", Context.MODE_PRIVATE);
        // Static state outlives a test within one JVM; without clearing it, pools and tiles from
        // an earlier test would be added again.
        GlobalParam.poolSettings.clear();
        GlobalParam.btnViewPool.clear();
        GlobalParam.pool_amount_curr = 0;
    }

    @Test
    public void start_fillsBarThenListShowsSavedPoolsAsTiles() throws Exception {
        save(0, "Дача", 1, 1, "SN-11", "01.02.2024");
        save(1, "Школа", 4, 1, "SN-22", "");
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        ProgressBar bar = splash.get().findViewById(R.id.progBarLoad);
        // The splash bar runs to 100, and the list is started on the tick that sets it to 99.
        assertEquals(100, bar.getMax());
        Activity list = next(ActivityMainWin.class).get();
        assertEquals("last tick of the splash timer", 99, bar.getProgress());

        // Collapsed tiles show the name and last date. The type name and serial number appear only
        // after ПОДРОБНЕЕ is tapped.
        assertTrue(shows(list, "Дача") && shows(list, "01.02.2024") && shows(list, "Школа"));
        assertFalse(shows(list, "Dominator") || shows(list, "SN-11"));
        // btnViewPool holds the tile views in the order of the stored pools, so index 0 is "Дача".
        TextView more = GlobalParam.btnViewPool.get(0).findViewById(R.id.textViewBtnPoolMaximise);
        more.performClick();
        assertEquals("СВЕРНУТЬ", more.getText().toString());
        assertTrue(shows(list, "Dominator") && shows(list, "SN-11"));
        // Expanding is per tile: the second tile's serial stays hidden while the first is open.
        assertFalse("the other tile stays collapsed", shows(list, "SN-22"));
        more.performClick();
        assertEquals("ПОДРОБНЕЕ", more.getText().toString());
        assertFalse(shows(list, "Dominator") || shows(list, "SN-11"));
    }

    @Test
    public void splashTurnedWhileLoading_listOpensOnceWithEachPoolOnce() throws Exception {
        save(0, "Дача", 1, 1, "SN-11", "");
        // recreate gives a second MainActivity, as a turned screen does, so two splash timers
        // could each start a list.
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        next(ActivityMainWin.class);
        // A second list build would add the pool's tile again, making the size 2.
        assertEquals(1, GlobalParam.btnViewPool.size());
        // Gives the first splash's real timer thread time to fire before checking that it started
        // nothing.
        Thread.sleep(1000);
        assertNull("the first splash's timer opens no second list", started());
    }

    @Test
    public void plusAddsPool_tileShowsAndSurvivesRestart() throws Exception {
        Activity list = start();
        list.findViewById(R.id.button_add_pool_bot).performClick();
        Activity add = next(ActivityPoolAdd.class).get();
        ((EditText) add.findViewById(R.id.ET_PoolAdd_Name)).setText("Баня");
        ((EditText) add.findViewById(R.id.ET_PoolAdd_SN)).setText("SN-33");
        ((Spinner) add.findViewById(R.id.SP_PoolAdd_Type)).setSelection(3);
        add.findViewById(R.id.BTN_PoolAdd_Confirm).performClick();
        list = next(ActivityMainWin.class).get();
        assertTrue(shows(list, "Баня"));

        // A new process: the static lists start empty, the preferences stay.
        setUp();
        list = start();
        assertTrue(shows(list, "Баня"));
        assertEquals("SilverPro5", ((TextView) list.findViewById(R.id.textViewBtnPoolType)).getText().toString());
        assertEquals("SN-33", GlobalParam.poolSettings.get(0).GetSN());
    }

    @Test
    public void editIconChangesPool_shownAndSaved() throws Exception {
        save(0, "Дача", 0, 1, "SN-11", "01.02.2024");
        Activity list = start();
        GlobalParam.btnViewPool.get(0).findViewById(R.id.imageButton_BtnPoolEdit).performClick();
        Activity edit = next(ActivityPoolAdd.class).get();
        EditText name = edit.findViewById(R.id.ET_PoolAdd_Name);
        assertEquals("Дача", name.getText().toString());
        name.setText("Дом");
        ((EditText) edit.findViewById(R.id.ET_PoolAdd_SN)).setText("SN-99");
        edit.findViewById(R.id.BTN_PoolAdd_Confirm).performClick();
        list = next(ActivityMainWin.class).get();

        assertTrue(shows(list, "Дом") && shows(list, "01.02.2024"));
        assertFalse(shows(list, "Дача"));
        // The stored count stays "1", so editing replaced entry 0 instead of adding a pool.
        assertEquals("1", prefs.getString("pool", null));
        assertEquals("Дом", prefs.getString("name0", null));
        assertEquals("SN-99", prefs.getString("serial_num0", null));
    }

    @Test
    public void tileTapOpensDeviceScreenOfItsType() throws Exception {
        save(0, "Дача", 1, 1, "SN-11", "");
        save(1, "Школа", 5, 1, "SN-22", "");
        start();
        // Type 1 opens ActivityDominatorMain and, further down, type 5 opens
        // ActivitySilverPro30Main; both intents carry the type "ACT_INTENT".
        tile(0).performClick();
        Intent open = started();
        assertEquals(ActivityDominatorMain.class.getName(), open.getComponent().getClassName());
        assertEquals("ACT_INTENT", open.getType());

        // The device screen returns to a newly built list.
        Robolectric.buildActivity(ActivityMainWin.class).setup();
        tile(1).performClick();
        open = started();
        assertEquals(ActivitySilverPro30Main.class.getName(), open.getComponent().getClassName());
        assertEquals("ACT_INTENT", open.getType());
    }

    @Test
    public void smsPoolAsksForSendSmsBeforeOpening() throws Exception {
        // Mode 0 is the mode in which SilverPro30ScreenTest sees an SMS sent, and here it makes
        // the tap ask for SEND_SMS first.
        save(0, "Дача", 0, 0, "SN-11", "");
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<? extends Activity> list = next(ActivityMainWin.class);
        tile(0).performClick();
        Intent ask = started();
        // Robolectric records the permission request as a started intent carrying the requested
        // names.
        assertEquals(Manifest.permission.SEND_SMS, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        assertNull("nothing opens before the answer", started());

        // Denied: the list is built again and nothing opens.
        answer(list.get(), ask, PackageManager.PERMISSION_DENIED);
        assertTrue(shows(list.get(), "Дача"));
        assertNull(started());

        // Asked again and granted: the device screen opens.
        tile(0).performClick();
        ask = started();
        // Granting in the shadow application as well keeps the permission granted, which the last
        // tap needs in order to open without asking.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        answer(list.get(), ask, PackageManager.PERMISSION_GRANTED);
        assertEquals(ActivityDozBoxMain.class.getName(), started().getComponent().getClassName());

        // Once granted, a tap opens it without asking.
        Robolectric.buildActivity(ActivityMainWin.class).setup();
        tile(0).performClick();
        assertEquals(ActivityDozBoxMain.class.getName(), started().getComponent().getClassName());
    }

    /** The user's answer in the system's permission dialog, delivered as Android delivers it. */
    private void answer(Activity a, Intent ask, int result) {
        // RESULT_OK with the names and results extras is the form in which the platform's
        // permission dialog returns. idle then runs the activity's callback.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        idle();
    }

    /** Pool i stored under the keys ActivityMainWin.SavePoolSettings writes. */
    private void save(int i, String name, int type, int mode, String sn, String lastDate) {
        // "pool" holds the count as i + 1, so pools must be saved in index order for it to end at
        // the total.
        prefs.edit().putString("pool", Integer.toString(i + 1)).putString("name" + i, name)
                .putString("phone_num" + i, "").putString("type" + i, Integer.toString(type))
                .putString("PW" + i, "").putString("mode" + i, Integer.toString(mode))
                .putString("serial_num" + i, sn).putString("last_date" + i, lastDate).commit();
    }

    /** MainActivity from the launcher; its timer (a real thread) opens the pool list. */
    private Activity start() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        return next(ActivityMainWin.class).get();
    }

    /** Waits (bounded) for the app to start cls and builds it from the intent, as Android would. */
    private <T extends Activity> ActivityController<T> next(Class<T> cls) throws InterruptedException {
        // A 10 s deadline bounds the wait for the splash timer thread. Each pass idles the main
        // looper through started(), so starts it posted can run.
        long end = System.currentTimeMillis() + 10000;
        Intent intent;
        while ((intent = started()) == null) {
            assertTrue("no screen started", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The activity is built with the very intent the app sent, so its type and extras reach it
        // as on a device.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private Intent started() {
        idle();
        // getNextStartedActivity consumes the intent and returns null when nothing new was
        // started, so each start is seen exactly once.
        return shadowOf(app).getNextStartedActivity();
    }

    private static View tile(int i) {
        return GlobalParam.btnViewPool.get(i).findViewById(R.id.LLBtnViewPool);
    }

    private static void idle() {
        // Runs every task queued on the main looper; starts and callbacks posted there happen only
        // when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        // A hidden view hides its whole subtree, so text in collapsed tile details is not counted
        // as shown.
        if (v.getVisibility() != View.VISIBLE) return false;
        // Only a TextView whose whole text equals the string matches; partial text does not count.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
