package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Locale;

import stubs.RelayStation;

/**
 * The jobs the DozBox, Dominator and AutoClean-Combo screens share (same windows, rows and
 * addresses), run from the pool list against the stand-in; each device's class adds its backwash.
 */
public abstract class DosingScreenTestBase {
    private final int type;
    private final Class<? extends Activity> screen;
    private final String typeName, icon;
    private final int protectionOffset;
    protected final int dev;
    protected DeviceTestSupport t;

    protected DosingScreenTestBase(int type, int dev, Class<? extends Activity> screen, String typeName, String icon,
                                   int protectionOffset) {
        this.type = type;
        this.dev = dev;
        this.screen = screen;
        this.typeName = typeName;
        this.icon = icon;
        this.protectionOffset = protectionOffset;
    }

    @Before
    public void setUp() throws Exception {
        t = new DeviceTestSupport();
        DeviceTestSupport.pool("Дача", type);
        t.station.set(dev, 1, 16, 1, 2, 3, 4, 5, 6, 7, 8); // settings PIN 1234, service PIN 5678
    }

    @After
    public void tearDown() {
        t.close();
    }

    protected void open() throws Exception {
        t.launch(screen);
        DeviceTestSupport.await("the link", 10000, () -> t.shows("РАБОТА"));
    }

    protected void unlock(String row, String pin) throws Exception {
        t.tap(row);
        t.enter("ET_dlg_input_password", pin);
        t.tap("button_confirm_input_password");
    }

    /** Taps a +/- row, steps it up once and confirms. */
    protected void stepUp(String row) throws Exception {
        t.tap(row);
        t.tap("btn_plus");
        t.tap("button_confirm");
    }

    /** Taps a list row, picks label and confirms. */
    protected void choose(String row, String label) throws Exception {
        t.tap(row);
        t.tap("   " + label);
        t.tap("button_confirm");
    }

    protected void assertWrite(int address, int value) throws Exception {
        RelayStation.Write w = t.awaitWrite(address);
        assertEquals(dev, w.device);
        assertEquals(value, w.value);
    }

    protected void awaitValue(String row, String text) throws Exception {
        DeviceTestSupport.await(row + " = " + text, 5000, () -> text.equals(t.value(row)));
    }

    @Test
    public void opensOnEscWithHeaderAndLink_workShowsAndWritesSetpointAndLoad_backRecordsVisit() throws Exception {
        t.station.set(dev, 0, 22, 1, 4); // t setpoint 26.0
        t.station.set(dev, 0, 36, 0, 100, 1, 144); // its limits 10.0..40.0
        t.station.set(dev, 0, 56, 1, 19); // t 27.5
        t.station.set(dev, 0, 66, 1); // load СРЕДНЯЯ
        open();
        assertTrue(t.shows("Дача") && t.shows(typeName));
        DeviceTestSupport.await("the link icon", 3000, () -> t.background(icon) == R.drawable.is_connect);
        assertTrue(t.shows("НАСТРОЙКИ") && t.shows("СЕРВИС"));

        t.tap("РАБОТА");
        DeviceTestSupport.await("t 27.5", 5000, () -> "27.5".equals(t.text("TV_T_val")));
        assertEquals("26.0", t.text("TV_T_ust"));
        assertEquals("СРЕДНЯЯ", t.text("TV_Load"));
        t.tap("IB_Edit_T");
        t.tap("btn_plus");
        t.tap("button_confirm");
        assertWrite(790, 261);
        choose("TV_Load", "ВЫСОКАЯ");
        assertWrite(3250, 2);

        t.back(); // Work -> ESC
        DeviceTestSupport.await("ESC", 3000, () -> t.shows("РАБОТА"));
        t.back(); // ESC -> pool list
        Intent next = shadowOf(t.activity).getNextStartedActivity();
        assertEquals(ActivityMainWin.class.getName(), next.getComponent().getClassName());
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date()),
                GlobalParam.poolSettings.get(0).GetLastDate());
    }

    @Test
    public void settingsOpenOnlyWithDevicePin_readAndWriteVolumeFiltrationAndShowStatistics() throws Exception {
        t.station.set(dev, 2, 16, 1, 244, 0, 10, 3, 232); // volume 50.0, limits 1.0..100.0
        t.station.set(dev, 27, protectionOffset, 1); // filter pump protection on
        t.station.set(dev, 16, 17, 16, 1, 1, 0x49, 0, 5, 6, 25); // one pH dosing record: 10 l on 05.06.2025
        open();
        unlock("НАСТРОЙКИ", "9999");
        assertEquals("неверный пароль!!!", ShadowToast.getTextOfLatestToast());
        unlock("СЕРВИС", "1234");
        assertTrue(t.shows("РАБОТА"));
        unlock("НАСТРОЙКИ", "1234");

        awaitValue("Объем бассейна:", "50.0");
        stepUp("Объем бассейна:");
        assertWrite(3110, 501);

        t.tap("ФИЛЬТРАЦИЯ");
        awaitValue("Защита:", "ВКЛ");
        choose("Защита:", "ВЫКЛ");
        assertWrite(3575, 0);
        t.back();

        t.tap("СТАТИСТИКА ДОЗАЦИИ");
        t.tap("pH ДОЗ.ЗА ПОСЛ.30ДН.");
        DeviceTestSupport.await("the dosing record", 5000, () -> t.shows("pH 10л - 05.06.2025"));
    }

    @Test
    public void service_clockCalibrationBandsAndDoseVolumes_readAndWrite() throws Exception {
        t.station.set(dev, 4, 17, 0, 5, 0xFF, 0xF6, 0, 10); // pH correction 0.5, limits -1.0..1.0
        t.station.set(dev, 5, 17, 2, 188, 2, 88, 3, 32); // pH setpoint minimum 70.0, limits 60.0..80.0
        t.station.set(dev, 6, 17, 0, 20, 0, 0, 0, 100); // pH dose 2.0, limits 0.0..10.0
        open();
        unlock("СЕРВИС", "5678");

        t.tapMatching("\\d\\d:\\d\\d   \\S+   \\d\\d\\.\\d\\d\\.20\\d\\d"); // the controller's clock row
        t.tap("btn_plus_year");
        t.tap("button_confirm");
        assertWrite(2450, LocalDateTime.now().getYear() - 2000 + 1);
        assertEquals(LocalDateTime.now().getHour(), t.awaitWrite(2410).value);

        t.tap("КАЛИБРОВКА ЗОНДОВ");
        awaitValue("Коррекция pH:", "0.5");
        stepUp("Коррекция pH:");
        assertWrite(3205, 6);
        t.back();
        t.tap("ДИАПАЗОНЫ УСТАВОК");
        awaitValue("pH уст. мин:", "70.0");
        stepUp("pH уст. мин:");
        assertWrite(3000, 701);
        t.back();
        t.tap("ОБЪЕМЫ ДОЗИРОВОК");
        awaitValue("pH, л/10м3/сут:", "2.0");
        stepUp("pH, л/10м3/сут:");
        assertWrite(3430, 21);
    }

    @Test
    public void service_dosingModesSensorCheckAndForcedModes_readAndWrite() throws Exception {
        t.station.set(dev, 7, 17, 2); // pH dosing proportional
        t.station.set(dev, 41, 18, 0, 30); // pH sensor check period 30
        t.station.set(dev, 9, 17, 1); // pH pump forced on
        open();
        unlock("СЕРВИС", "5678");

        t.tap("РЕЖИМЫ ДОЗИРОВАНИЯ");
        awaitValue("pH:", "ПРОПОРЦ.");
        choose("pH:", "ВКЛ/ВЫКЛ");
        assertWrite(3426, 1);
        t.tap("ОПР. НЕИСПР. ДАТЧ. PH");
        awaitValue("Период:", "30");
        choose("Опр.неиспр:", "ВКЛ");
        assertWrite(3770, 1);
        t.back();
        t.back();
        t.tap("ПРИНУДИТЕЛЬНЫЕ ВКЛ.");
        awaitValue("pH:", "ВКЛ");
        choose("pH:", "ВЫКЛ");
        assertWrite(3360, 2);
    }

    @Test
    public void service_alarmLogViewAndClear_notificationAddressWritten() throws Exception {
        t.station.set(dev, 12, 17, 12, 1, 1, 8, 8, 30, 1, 2, 25); // one event: external lock at 08:30 01.02.2025
        byte[] mail = "a@b.ru".getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < mail.length; i++) t.station.set(dev, 40, 67 + i, mail[i]);
        open();
        unlock("СЕРВИС", "5678");

        t.tap("СПИСОК СОБЫТИЙ");
        DeviceTestSupport.await("the event", 5000, () -> t.shows("Внешняя блокировка-08:30 01.02.2025"));
        t.tap("ОЧИСТИТЬ СПИСОК");
        assertWrite(9, 0);
        t.back();
        t.tap("УДАЛЕННОЕ УПРАВЛЕНИЕ");
        t.tap("ОПОВЕЩЕНИЯ");
        awaitValue("E-mail 1:", "a@b.ru");
        t.tap("E-mail 1:");
        t.enter("ET_dlg_set_val", "x@y.ru");
        t.tap("button_confirm");
        assertEquals("x@y.ru", t.awaitWrite(3757).text);
    }
}
