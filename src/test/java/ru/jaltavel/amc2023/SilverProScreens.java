package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * The jobs of the SilverPro 3, 5 and 10 screens, run as a user runs them from the pool list against
 * the stand-in; SP3ScreenTest, SP5ScreenTest and SP10ScreenTest say what differs per device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SilverProScreens {
    DeviceTestSupport t;
    final int dev;
    private final int type;
    private final String name, label;

    SilverProScreens(int dev, int type, String name, String label) {
        this.dev = dev;
        this.type = type;
        this.name = name;
        this.label = label;
    }

    abstract Class<? extends Activity> screen();

    /** Settings → ФИЛЬТРАЦИЯ: reads its block and writes one edited row. */
    abstract void filtration() throws Exception;

    /** Service → backwash screen: reads, writes, and leads to the weekly backwash cycles. */
    abstract void backwash() throws Exception;

    /** Service → КАЛИБРОВКА ЗОНДОВ: the pH and t corrections. */
    void calibration() throws Exception {
        t.station.set(dev, 4, 17, 0, 3, 255, 156, 0, 100);    // pH correction 0.3 in -10.0..10.0
        t.station.set(dev, 4, 37, 0, 5, 255, 156, 0, 100);    // t correction 0.5
        t.tap("КАЛИБРОВКА ЗОНДОВ");
        awaitValue("Коррекция pH:", "0.3");
        assertEquals(4, plusOne("Коррекция pH:", 3205));
        awaitValue("Коррекция tC:", "0.5");
        assertEquals(6, plusOne("Коррекция tC:", 3241));
        back();
    }

    @Before
    public void setUp() throws Exception {
        t = new DeviceTestSupport();
        GlobalParam.SetParamAllDefault();                      // the values a fresh start has
        DeviceTestSupport.pool(name, type);
        t.station.set(dev, 1, 16, 1, 2, 3, 4, 5, 6, 7, 8);     // settings PIN 1234, service PIN 5678
    }

    @After
    public void tearDown() {
        t.close();
    }

    @Test
    public void esc_showsPoolAndLink_workShowsStationValues_backRecordsVisitUpToPoolList() throws Exception {
        t.station.set(dev, 0, 16, 0, 72, 1, 24);               // setpoints pH 7.2, t 28.0
        t.station.set(dev, 0, 40, 0, 73);                      // pH 7.3
        t.station.set(dev, 0, 52, 1, 25);                      // t 28.1
        t.station.set(dev, 0, 60, 1);                          // load: medium
        open();
        assertTrue(t.shows(name));
        assertTrue(t.shows(label));
        assertTrue(t.shows("НАСТРОЙКИ") && t.shows("СЕРВИС"));

        t.tap("РАБОТА");
        DeviceTestSupport.await("live values", 8000, () -> t.shows("28.1") && t.shows("7.3"));
        assertTrue(t.shows("28.0") && t.shows("7.2") && t.shows("СРЕДНЯЯ"));

        t.tap("IB_" + id() + "Work__Back");
        DeviceTestSupport.await("ESC again", 3000, () -> t.shows("РАБОТА"));
        t.activity.onBackPressed();
        DeviceTestSupport.idle();
        Intent next = shadowOf(t.activity).getNextStartedActivity();
        assertEquals(ActivityMainWin.class.getName(), next.getComponent().getClassName());
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date()),
                GlobalParam.poolSettings.get(0).GetLastDate());
    }

    @Test
    public void work_setpointAndPoolLoadEdits_reachTheStation() throws Exception {
        t.station.set(dev, 0, 16, 0, 72, 1, 24, 0, 60, 0, 80, 0, 100, 1, 144);  // setpoints with limits
        t.station.set(dev, 0, 60, 1);
        open();
        t.tap("РАБОТА");
        DeviceTestSupport.await("t setpoint", 8000, () -> t.shows("28.0"));
        t.tap("IB_Edit_T");
        t.tap("btn_plus");
        t.tap("button_confirm");
        assertEquals(281, t.awaitWrite(790).value);

        t.tap("СРЕДНЯЯ");
        t.tap("   ВЫСОКАЯ");
        t.tap("button_confirm");
        assertEquals(2, t.awaitWrite(3250).value);
    }

    @Test
    public void settings_openOnlyWithItsPin_readAndWriteTheirBlocks() throws Exception {
        t.station.set(dev, 2, 16, 1, 244, 0, 10, 39, 16);      // pool volume 50.0 in 1.0..1000.0
        t.station.set(dev, 16, 17, 16, 1, 1, 0x49, 0x00, 5, 6, 26);  // one 30-day pH dose: 10 l on 05.06.26
        open();
        pin("НАСТРОЙКИ", "5678");                              // the service PIN does not open settings
        assertEquals("неверный пароль!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(t.shows("РАБОТА"));
        assertFalse(t.shows("Объем бассейна:"));

        pin("НАСТРОЙКИ", "1234");
        awaitValue("Объем бассейна:", "50.0");
        assertEquals(501, plusOne("Объем бассейна:", 3110));

        t.tap("ФИЛЬТРАЦИЯ");
        filtration();
        back();

        t.tap("СТАТИСТИКА ДОЗАЦИИ");
        t.tap("pH ДОЗ.ЗА ПОСЛ.30ДН.");
        DeviceTestSupport.await("the dose report", 8000, () -> t.shows("pH 10л - 05.06.2026"));
    }

    @Test
    public void service_probesLimitsDosesModesAndIonizer() throws Exception {
        t.station.set(dev, 5, 17, 0, 68, 0, 50, 0, 90);        // pH setpoint minimum 6.8
        t.station.set(dev, 6, 17, 0, 25, 0, 0, 3, 232);        // pH dose 2.5
        t.station.set(dev, 7, 17, 1);                          // pH dosing on/off
        t.station.set(dev, 41, 18, 0, 30, 0, 0, 0, 240);       // sensor-fault period 30
        t.station.set(dev, 8, 17, 0, 15, 0, 0, 0, 50);         // Cu current 1.5
        t.station.set(dev, 8, 41, 0, 0, 4, 210);               // Cu spent 1.234
        t.station.set(dev, 24, 17, 1);                         // pH display on
        open();
        pin("СЕРВИС", "1234");                                 // the settings PIN does not open service
        assertEquals("неверный пароль!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(t.shows("КАЛИБРОВКА ЗОНДОВ"));
        pin("СЕРВИС", "5678");

        calibration();

        t.tap("ДИАПАЗОНЫ УСТАВОК");
        awaitValue("pH уст. мин:", "6.8");
        assertEquals(69, plusOne("pH уст. мин:", 3000));
        back();

        t.tap("ОБЪЕМЫ ДОЗИРОВОК");
        awaitValue("pH, л/10м3/сут:", "2.5");
        assertEquals(26, plusOne("pH, л/10м3/сут:", 3430));
        back();

        t.tap("РЕЖИМЫ ДОЗИРОВАНИЯ");
        awaitValue("pH:", "ВКЛ/ВЫКЛ");
        assertEquals(2, pick("pH:", "ПРОПОРЦ.", 3426));
        t.tap("ОПР. НЕИСПР. ДАТЧ. PH");
        awaitValue("Период:", "30");
        assertEquals(31, plusOne("Период:", 3771));
        back();
        back();

        t.tap("НАСТРОЙКА ИОНИЗ.");
        awaitValue("Ток Cu,A:", "1.5");
        assertEquals(16, plusOne("Ток Cu,A:", 110));
        awaitValue("Расход Cu,кг:", "1.234");
        t.tap("Расход Cu,кг:");
        t.tap("button_reset");
        assertEquals(0, t.awaitWrite(220).value);
        back();

        t.tap("ОТОБРАЖЕНИЕ ПАРАМ.");
        awaitValue("Отображ. pH:", "ВКЛ");
        assertEquals(0, pick("Отображ. pH:", "ВЫКЛ", 3340));
    }

    @Test
    public void service_forcedModeBackwashEventLogClockAndNotification() throws Exception {
        t.station.set(dev, 9, 17, 0);                          // pH forced mode: auto
        t.station.set(dev, 20, 17, 1, 224);                    // Monday backwash 1 at 08:00
        t.station.set(dev, 12, 17, 12, 1, 1, 4, 10, 15, 5, 6, 26);  // one event at 10:15 05.06.26
        t.station.set(dev, 40, 17, 'P', 'o', 'o', 'l', 'A');   // device name
        open();
        pin("СЕРВИС", "5678");

        t.tap("ПРИНУДИТЕЛЬНЫЕ ВКЛ.");
        awaitValue("pH:", "АВТО");
        assertEquals(1, pick("pH:", "ВКЛ", 3360));
        back();

        backwash();

        t.tap("СПИСОК СОБЫТИЙ");
        DeviceTestSupport.await("the event", 8000, () -> text(s -> s.endsWith("-10:15 05.06.2026")) != null);
        t.tap("ОЧИСТИТЬ СПИСОК");
        assertEquals(0, t.awaitWrite(9).value);
        back();

        // the clock row shows the station's time and date; confirming writes them back as six registers
        DeviceTestSupport.await("the clock row", 8000, () -> text(s -> s.matches("\\d\\d:\\d\\d .*\\.20\\d\\d")) != null);
        View clock = text(s -> s.matches("\\d\\d:\\d\\d .*\\.20\\d\\d"));
        while (!clock.hasOnClickListeners()) clock = (View) clock.getParent();
        clock.performClick();
        t.tap("button_confirm");
        assertEquals(LocalDate.now().getYear() - 2000, t.awaitWrite(2450).value);
        for (int address : new int[]{2410, 2420, 2430, 2440, 2460}) t.awaitWrite(address);

        t.tap("УДАЛЕННОЕ УПРАВЛЕНИЕ");
        t.tap("ОПОВЕЩЕНИЯ");
        awaitValue("Имя устройства:", "PoolA");
        t.tap("Имя устройства:");
        ((EditText) t.find("ET_dlg_set_val")).setText("PoolB");
        t.tap("button_confirm");
        assertEquals("PoolB", t.awaitWrite(3756).text);
    }

    /** ActivitySP3Main and its siblings name their views by "SP3", "SP5", "SP10". */
    String id() {
        return screen().getSimpleName().replace("Activity", "").replace("Main", "");
    }

    /** Opens the device from the pool list and waits for the link and the first screen's rows. */
    void open() throws Exception {
        t.launch(screen());
        DeviceTestSupport.await("the ESC rows", 12000, () -> t.shows("РАБОТА"));
        DeviceTestSupport.await("the link icon", 3000,
                () -> t.background("IV_" + id() + "Work_StateConnect") == R.drawable.is_connect);
    }

    void pin(String row, String pin) throws Exception {
        t.tap(row);
        ((EditText) t.find("ET_dlg_input_password")).setText(pin);
        t.tap("button_confirm_input_password");
    }

    void back() {
        t.activity.onBackPressed();
        DeviceTestSupport.idle();
    }

    /** Waits until the row named row shows text as its value. */
    void awaitValue(String row, String text) throws Exception {
        DeviceTestSupport.await(row + " " + text, 8000, () -> t.shows(row) && t.value(row).equals(text));
    }

    /** Opens the row's editor, steps it up once and confirms; returns the value the station got. */
    int plusOne(String row, int address) throws Exception {
        t.tap(row);
        t.tap("btn_plus");
        t.tap("button_confirm");
        return t.awaitWrite(address).value;
    }

    /** Picks item in the row's list and confirms; returns the value the station got. */
    int pick(String row, String item, int address) throws Exception {
        t.tap(row);
        t.tap("   " + item);
        t.tap("button_confirm");
        return t.awaitWrite(address).value;
    }

    /** The shown text view whose text matches. */
    View text(Predicate<String> match) {
        return search(t.activity.getWindow().getDecorView(), match);
    }

    private static View search(View v, Predicate<String> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && match.test(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = search(((ViewGroup) v).getChildAt(i), match);
                if (f != null) return f;
            }
        }
        return null;
    }
}
