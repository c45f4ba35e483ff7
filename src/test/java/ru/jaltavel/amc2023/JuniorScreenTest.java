package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;

import stubs.RelayStation;

/** The Junior screens (pool type 8, device 37) against the stand-in, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class JuniorScreenTest {
    private static final int DEV = 37;
    private DeviceTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new DeviceTestSupport();
        DeviceTestSupport.pool("Бассейн", 8);
        t.station.set(DEV, 1, 16, 1, 2, 3, 4, 5, 6, 7, 8); // settings PIN 1234, service PIN 5678
    }

    @After
    public void tearDown() {
        t.close();
    }

    private void open() throws Exception {
        t.launch(ActivityJuniorMain.class);
        DeviceTestSupport.await("the link", 10000, () -> t.shows("РАБОТА"));
    }

    private void unlock(String row, String pin) throws Exception {
        t.tap(row);
        t.enter("ET_dlg_input_password", pin);
        t.tap("button_confirm_input_password");
    }

    /** A wrong PIN leaves the menu with a toast; the device's PIN opens the screen with firstRow. */
    private void unlockOnlyWithPin(String row, String pin, String firstRow) throws Exception {
        unlock(row, "0000");
        assertEquals("неверный пароль!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(t.shows("РАБОТА"));
        assertFalse(t.shows(firstRow));
        unlock(row, pin);
        DeviceTestSupport.await(firstRow, 5000, () -> t.shows(firstRow));
    }

    private void stepUp(String row) throws Exception {
        t.tap(row);
        t.tap("btn_plus");
        t.tap("button_confirm");
    }

    private void choose(String row, String label) throws Exception {
        t.tap(row);
        t.tap("   " + label);
        t.tap("button_confirm");
    }

    private void assertWrite(int address, int value) throws Exception {
        RelayStation.Write w = t.awaitWrite(address);
        assertEquals(DEV, w.device);
        assertEquals(value, w.value);
    }

    private void awaitValue(String row, String text) throws Exception {
        DeviceTestSupport.await(row + " = " + text, 5000, () -> t.shows(row) && text.equals(t.value(row)));
    }

    private void setText(int code, int offset, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        int[] v = new int[b.length];
        for (int i = 0; i < b.length; i++) v[i] = b[i];
        t.station.set(DEV, code, offset, v);
    }

    @Test
    public void opensOnEscWithPoolHeaderAndLink_backRecordsVisitAndReturnsToList() throws Exception {
        open();
        assertTrue(t.shows("Бассейн") && t.shows("Junior"));
        DeviceTestSupport.await("the link icon", 3000, () -> t.background("IV_JuniorWork_StateConnect") == R.drawable.is_connect);
        assertTrue(t.shows("НАСТРОЙКИ") && t.shows("СЕРВИС"));

        t.tap("РАБОТА");
        t.back(); // Work -> ESC
        assertTrue(t.shows("РАБОТА"));
        t.back(); // ESC -> pool list
        Intent next = shadowOf(t.activity).getNextStartedActivity();
        assertEquals(ActivityMainWin.class.getName(), next.getComponent().getClassName());
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date()),
                GlobalParam.poolSettings.get(0).GetLastDate());
    }

    @Test
    public void work_showsStationValues_setpointAndLoadEditsAreWritten() throws Exception {
        t.station.set(DEV, 0, 18, 2, 0x8A); // Rx setpoint 650
        t.station.set(DEV, 0, 28, 2, 0x58, 2, 0xBC); // its limits 600..700
        t.station.set(DEV, 0, 42, 2, 0x94); // Rx 660
        t.station.set(DEV, 0, 66, 2); // load ВЫСОК.
        open();
        t.tap("РАБОТА");
        DeviceTestSupport.await("Rx 660", 5000, () -> "660".equals(t.text("TV_Rx_val")));
        assertEquals("650", t.text("TV_Rx_ust"));
        assertEquals("ВЫСОК.", t.text("TV_Load"));

        t.tap("IB_Edit_Rx");
        t.tap("btn_minus");
        t.tap("button_confirm");
        assertWrite(60, 649);
        choose("TV_Load", "НИЗК.");
        assertWrite(3250, 0);
    }

    @Test
    public void settings_openOnlyWithItsPin_brightnessFiltrationAndStatistics() throws Exception {
        t.station.set(DEV, 2, 23, 5, 1, 10); // display brightness 5 of 1..10
        t.station.set(DEV, 27, 17, 1); // filtration control on
        t.station.set(DEV, 20, 17, 20, 1, 1, 2, 0x8A, 5, 3, 24); // one 30-day Rx value: 650 on 05.03.24
        open();
        unlockOnlyWithPin("НАСТРОЙКИ", "1234", "Яркость дисплея:");
        awaitValue("Яркость дисплея:", "5");
        stepUp("Яркость дисплея:");
        assertWrite(200, 6);

        t.tap("ФИЛЬТРАЦИЯ");
        awaitValue("Фильтр.контроль:", "ВКЛ");
        choose("Фильтр.контроль:", "ВЫКЛ");
        assertWrite(3562, 0);
        t.back();

        t.tap("СТАТИСТИКА ДОЗАЦИИ");
        t.tap("Rx ЗНАЧ.ЗА ПОСЛ.30ДН.");
        DeviceTestSupport.await("the 30-day entry", 5000, () -> t.shows("Rx 650mV - 05.03.2024"));
    }

    @Test
    public void service_opensOnlyWithItsPin_calibrationBandsAndVolumes() throws Exception {
        t.station.set(DEV, 4, 59, 0, 5, 0xFF, 0xF6, 0, 10); // t correction 0.5 of -1.0..1.0
        t.station.set(DEV, 5, 47, 2, 0xBC, 2, 0x58, 3, 0x20); // Rx setpoint maximum 700 of 600..800
        t.station.set(DEV, 6, 23, 0, 20, 0, 0, 0, 100); // Cl dose 2.0 of 0.0..10.0
        open();
        unlockOnlyWithPin("СЕРВИС", "5678", "КАЛИБРОВКА ЗОНДОВ");

        t.tap("КАЛИБРОВКА ЗОНДОВ");
        awaitValue("Коррекция tC:", "0.5");
        stepUp("Коррекция tC:");
        assertWrite(3241, 6);
        t.back();

        t.tap("ДИАПАЗОНЫ УСТАВОК");
        awaitValue("Rx уст. макс:", "700");
        stepUp("Rx уст. макс:");
        assertWrite(3050, 701);
        t.back();

        t.tap("ОБЪЕМЫ ДОЗИРОВОК");
        awaitValue("Cl, л/10м3/сут:", "2.0");
        stepUp("Cl, л/10м3/сут:");
        assertWrite(3440, 21);
    }

    @Test
    public void service_dosingModesSensorCheckForcedModesAndClock() throws Exception {
        t.station.set(DEV, 7, 19, 2); // Rx dosing proportional
        t.station.set(DEV, 43, 17, 1); // Rx sensor check on
        t.station.set(DEV, 9, 18, 2); // Cl pump forced off
        open();
        unlock("СЕРВИС", "5678");

        t.tap("РЕЖИМЫ ДОЗИРОВАНИЯ");
        awaitValue("Rx:", "ПРОПОРЦ.");
        choose("Rx:", "ВЫКЛ");
        assertWrite(3423, 0);
        t.tap("ОПР. НЕИСПР. ДАТЧ. RX");
        awaitValue("Опр.неиспр:", "ВКЛ");
        choose("Опр.неиспр:", "ВЫКЛ");
        assertWrite(3780, 0);
        t.back();
        t.back();

        t.tap("ПРИНУДИТЕЛЬНЫЕ ВКЛ.");
        awaitValue("Cl:", "ВЫКЛ");
        choose("Cl:", "АВТО");
        assertWrite(3350, 0);
        t.back();

        t.tapMatching("\\d\\d:\\d\\d +\\S+ +\\d\\d\\.\\d\\d\\.20\\d\\d"); // the controller's clock row
        t.tap("btn_minus_year");
        t.tap("button_confirm");
        assertWrite(2450, LocalDate.now().getYear() - 2000 - 1);
        for (int address : new int[]{2410, 2420, 2430, 2440, 2460}) t.awaitWrite(address);
    }

    @Test
    public void service_alarmLogViewAndClear_notificationRecipients() throws Exception {
        t.station.set(DEV, 12, 17, 12, 1, 1, 7, 10, 30, 5, 3, 24); // one event: POWER ON 10:30 05.03.24
        setText(40, 67, "a@b.c"); // first e-mail recipient
        open();
        unlock("СЕРВИС", "5678");

        t.tap("СПИСОК СОБЫТИЙ");
        DeviceTestSupport.await("the event", 5000, () -> t.shows("POWER ON-10:30 05.03.2024"));
        t.tap("ОЧИСТИТЬ СПИСОК");
        assertWrite(9, 0);
        t.station.set(DEV, 12, 18, 0); // the station's log is empty now
        DeviceTestSupport.await("the emptied list", 5000, () -> !t.shows("POWER ON-10:30 05.03.2024"));
        t.back();

        t.tap("УДАЛЕННОЕ УПРАВЛЕНИЕ");
        t.tap("ОПОВЕЩЕНИЯ");
        awaitValue("E-mail 1:", "a@b.c");
        t.tap("E-mail 1:");
        t.enter("ET_dlg_set_val", "x@y.z");
        t.tap("button_confirm");
        RelayStation.Write w = t.awaitWrite(3757);
        assertEquals("x@y.z", w.text);
    }
}
