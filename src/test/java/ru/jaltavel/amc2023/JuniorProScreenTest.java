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

/** The JuniorPro screens (pool type 7, device 36) against the stand-in, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class JuniorProScreenTest {
    private static final int DEV = 36;
    private DeviceTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new DeviceTestSupport();
        DeviceTestSupport.pool("Бассейн", 7);
        t.station.set(DEV, 1, 16, 1, 2, 3, 4, 5, 6, 7, 8); // settings PIN 1234, service PIN 5678
    }

    @After
    public void tearDown() {
        t.close();
    }

    private void open() throws Exception {
        t.launch(ActivityJuniorProMain.class);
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
        assertTrue(t.shows("Бассейн") && t.shows("JuniorPro"));
        DeviceTestSupport.await("the link icon", 3000, () -> t.background("IV_JuniorProWork_StateConnect") == R.drawable.is_connect);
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
        t.station.set(DEV, 0, 16, 0, 70); // pH setpoint 7.0
        t.station.set(DEV, 0, 24, 0, 60, 0, 80); // its limits 6.0..8.0
        t.station.set(DEV, 0, 40, 0, 72); // pH 7.2
        t.station.set(DEV, 0, 66, 1); // load СРЕДН.
        open();
        t.tap("РАБОТА");
        DeviceTestSupport.await("pH 7.2", 5000, () -> "7.2".equals(t.text("TV_pH_val")));
        assertEquals("7.0", t.text("TV_pH_ust"));
        assertEquals("СРЕДН.", t.text("TV_Load"));

        t.tap("IB_Edit_pH");
        t.tap("btn_plus");
        t.tap("button_confirm");
        assertWrite(20, 71);
        choose("TV_Load", "ВЫСОК.");
        assertWrite(3250, 2);
    }

    @Test
    public void settings_openOnlyWithItsPin_volumeFiltrationAndStatistics() throws Exception {
        t.station.set(DEV, 2, 16, 0x01, 0xF4, 0, 10, 0x27, 0x10); // volume 50.0 of 1.0..1000.0
        t.station.set(DEV, 27, 18, 8); // filtration 8 h a day
        t.station.set(DEV, 18, 17, 18, 1, 1, 0, 72, 5, 3, 24); // one 30-day pH value: 7.2 on 05.03.24
        open();
        unlockOnlyWithPin("НАСТРОЙКИ", "1234", "Объем бассейна:");
        awaitValue("Объем бассейна:", "50.0");
        stepUp("Объем бассейна:");
        assertWrite(3110, 501);

        t.tap("ФИЛЬТРАЦИЯ");
        awaitValue("Фильтр.сут.:(ч):", "8");
        stepUp("Фильтр.сут.:(ч):");
        assertWrite(3563, 9);
        t.back();

        t.tap("СТАТИСТИКА ДОЗАЦИИ");
        t.tap("pH ЗНАЧ.ЗА ПОСЛ.30ДН.");
        DeviceTestSupport.await("the 30-day entry", 5000, () -> t.shows("pH 7.2 - 05.03.2024"));
    }

    @Test
    public void service_opensOnlyWithItsPin_calibrationBandsAndVolumes() throws Exception {
        t.station.set(DEV, 4, 17, 0, 5, 0, 0, 0, 10); // pH correction 0.5 of 0.0..1.0
        t.station.set(DEV, 5, 17, 0, 65, 0, 60, 0, 70); // pH setpoint minimum 6.5 of 6.0..7.0
        t.station.set(DEV, 6, 17, 0, 20, 0, 0, 0, 100); // pH dose 2.0 of 0.0..10.0
        open();
        unlockOnlyWithPin("СЕРВИС", "5678", "КАЛИБРОВКА ЗОНДОВ");

        t.tap("КАЛИБРОВКА ЗОНДОВ");
        awaitValue("Коррекция pH:", "0.5");
        stepUp("Коррекция pH:");
        assertWrite(3205, 6);
        t.back();

        t.tap("ДИАПАЗОНЫ УСТАВОК");
        awaitValue("pH уст. мин:", "6.5");
        stepUp("pH уст. мин:");
        assertWrite(3000, 66);
        t.back();

        t.tap("ОБЪЕМЫ ДОЗИРОВОК");
        awaitValue("pH, л/10м3/сут:", "2.0");
        stepUp("pH, л/10м3/сут:");
        assertWrite(3430, 21);
    }

    @Test
    public void service_dosingModesSensorCheckForcedModesAndClock() throws Exception {
        t.station.set(DEV, 7, 17, 2); // pH dosing proportional
        t.station.set(DEV, 41, 17, 1); // pH sensor check on
        t.station.set(DEV, 9, 17, 1); // pH pump forced on
        open();
        unlock("СЕРВИС", "5678");

        t.tap("РЕЖИМЫ ДОЗИРОВАНИЯ");
        awaitValue("pH:", "ПРОПОРЦ.");
        choose("pH:", "ВКЛ/ВЫКЛ");
        assertWrite(3426, 1);
        t.tap("ОПР. НЕИСПР. ДАТЧ. PH");
        awaitValue("Опр.неиспр:", "ВКЛ");
        choose("Опр.неиспр:", "ВЫКЛ");
        assertWrite(3770, 0);
        t.back();
        t.back();

        t.tap("ПРИНУДИТЕЛЬНЫЕ ВКЛ.");
        awaitValue("pH:", "ВКЛ");
        choose("pH:", "ВЫКЛ");
        assertWrite(3360, 2);
        t.back();

        t.tapMatching("\\d\\d:\\d\\d +\\S+ +\\d\\d\\.\\d\\d\\.20\\d\\d"); // the controller's clock row
        t.tap("btn_plus_year");
        t.tap("button_confirm");
        assertWrite(2450, LocalDate.now().getYear() - 2000 + 1);
        for (int address : new int[]{2410, 2420, 2430, 2440, 2460}) t.awaitWrite(address);
    }

    @Test
    public void service_alarmLogViewAndClear_notificationRecipients() throws Exception {
        t.station.set(DEV, 12, 17, 12, 1, 1, 7, 10, 30, 5, 3, 24); // one event: POWER ON 10:30 05.03.24
        setText(40, 17, "POOL1"); // device name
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
        awaitValue("Имя устройства:", "POOL1");
        t.tap("Имя устройства:");
        t.enter("ET_dlg_set_val", "POOL2");
        t.tap("button_confirm");
        RelayStation.Write w = t.awaitWrite(3756);
        assertEquals("POOL2", w.text);
    }
}
