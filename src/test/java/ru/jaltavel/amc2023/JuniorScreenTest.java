/*
 * Drives the Junior device screens through DeviceTestSupport the way a user would. Each test seeds
 * device blocks with set, opens ActivityJuniorMain, and taps through menus by their visible text.
 * It then checks the values shown and the address/value pairs that edits write. JUnit builds a new
 * instance per test, so the rule and its seeded values never carry over from one test to the next.
 */
package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Junior screens (pool type 8, device 37) against the stand-in, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class JuniorScreenTest {
    @Rule
    public final DeviceTestSupport t = new DeviceTestSupport(37, "Бассейн", 8, 16);

    @Test
    public void opensOnEscWithPoolHeaderAndLink_backRecordsVisitAndReturnsToList() throws Exception {
        t.open(ActivityJuniorMain.class);
        t.assertEsc("Junior", "IV_JuniorWork_StateConnect", "НАСТРОЙКИ", "СЕРВИС");

        t.tap("РАБОТА");
        t.backToEscAndPoolList();
    }

    @Test
    public void work_showsStationValues_setpointAndLoadEditsAreWritten() throws Exception {
        // The byte pair 2, 0x8A gives 2×256+138 = 650. On the next line, 2, 0x58 gives 600 and 2,
        // 0xBC gives 700, the setpoint's limits.
        t.set(0, 18, 2, 0x8A); // Rx setpoint 650
        t.set(0, 28, 2, 0x58, 2, 0xBC); // its limits 600..700
        // 2, 0x94 gives 512+148 = 660, ten above the setpoint, so the live value and the setpoint
        // are told apart on screen.
        t.set(0, 42, 2, 0x94); // Rx 660
        t.set(0, 66, 2); // load ВЫСОК.
        t.open(ActivityJuniorMain.class);
        t.tap("РАБОТА");
        // The live value arrives after the screen opens, so it is polled for up to 5 s; the
        // setpoint and load are asserted only once it shows.
        DeviceTestSupport.await("Rx 660", 5000, () -> "660".equals(t.text("TV_Rx_val")));
        assertEquals("650", t.text("TV_Rx_ust"));
        assertEquals("ВЫСОК.", t.text("TV_Load"));

        t.tap("IB_Edit_Rx");
        t.tap("btn_minus");
        t.tap("button_confirm");
        // One minus step from 650 is written as 649 to address 60. Choosing НИЗК. below writes 0
        // to 3250.
        t.assertWrite(60, 649);
        t.choose("TV_Load", "НИЗК.");
        t.assertWrite(3250, 0);
    }

    @Test
    public void settings_openOnlyWithItsPin_brightnessFiltrationAndStatistics() throws Exception {
        t.set(2, 23, 5, 1, 10); // display brightness 5 of 1..10
        t.set(27, 17, 1); // filtration control on
        // The Rx bytes 2, 0x8A again give 650, and 5, 3, 24 give the date that the report shows as
        // 05.03.2024.
        t.set(20, 17, 20, 1, 1, 2, 0x8A, 5, 3, 24); // one 30-day Rx value: 650 on 05.03.24
        t.open(ActivityJuniorMain.class);
        // "0000" must leave НАСТРОЙКИ closed, and only "1234" must open it onto the brightness
        // row.
        t.unlockOnlyWithPin("НАСТРОЙКИ", "0000", "1234", "Яркость дисплея:");
        t.assertStepUp("Яркость дисплея:", "5", 200, 6);

        t.tap("ФИЛЬТРАЦИЯ");
        t.assertChoose("Фильтр.контроль:", "ВКЛ", "ВЫКЛ", 3562, 0);
        t.back();

        t.tap("СТАТИСТИКА ДОЗАЦИИ");
        t.tap("Rx ЗНАЧ.ЗА ПОСЛ.30ДН.");
        DeviceTestSupport.await("the 30-day entry", 5000, () -> t.shows("Rx 650mV - 05.03.2024"));
    }

    @Test
    public void service_opensOnlyWithItsPin_calibrationBandsAndVolumes() throws Exception {
        // The pairs are signed: 0xFF, 0xF6 is −10 and 0, 10 is 10, so the range −1.0..1.0 is held
        // in tenths. The value 0, 5 is 0.5, so one step up writes 6 to 3241.
        t.set(4, 59, 0, 5, 0xFF, 0xF6, 0, 10); // t correction 0.5 of -1.0..1.0
        t.set(5, 47, 2, 0xBC, 2, 0x58, 3, 0x20); // Rx setpoint maximum 700 of 600..800
        t.set(6, 23, 0, 20, 0, 0, 0, 100); // Cl dose 2.0 of 0.0..10.0
        t.open(ActivityJuniorMain.class);
        t.unlockOnlyWithPin("СЕРВИС", "0000", "5678", "КАЛИБРОВКА ЗОНДОВ");

        t.tap("КАЛИБРОВКА ЗОНДОВ");
        t.assertStepUp("Коррекция tC:", "0.5", 3241, 6);
        t.back();

        t.tap("ДИАПАЗОНЫ УСТАВОК");
        // Rx limits step in whole units: 700 plus one step writes 701 to 3050.
        t.assertStepUp("Rx уст. макс:", "700", 3050, 701);
        t.back();

        t.tap("ОБЪЕМЫ ДОЗИРОВОК");
        // The dose 2.0 is held as 20 tenths, so one step up writes 21 to 3440.
        t.assertStepUp("Cl, л/10м3/сут:", "2.0", 3440, 21);
    }

    @Test
    public void service_dosingModesSensorCheckForcedModesAndClock() throws Exception {
        t.set(7, 19, 2); // Rx dosing proportional
        t.set(43, 17, 1); // Rx sensor check on
        t.set(9, 18, 2); // Cl pump forced off
        t.open(ActivityJuniorMain.class);
        // Here the service PIN is only entered; the rejection of a wrong PIN is checked in the
        // previous test.
        t.unlock("СЕРВИС", "5678");

        t.tap("РЕЖИМЫ ДОЗИРОВАНИЯ");
        t.assertChoose("Rx:", "ПРОПОРЦ.", "ВЫКЛ", 3423, 0);
        t.tap("ОПР. НЕИСПР. ДАТЧ. RX");
        t.assertChoose("Опр.неиспр:", "ВКЛ", "ВЫКЛ", 3780, 0);
        // Two backs: one leaves the sensor-check screen, the next leaves the dosing modes, so
        // ПРИНУДИТЕЛЬНЫЕ ВКЛ. is tapped from the service menu.
        t.back();
        t.back();

        t.tap("ПРИНУДИТЕЛЬНЫЕ ВКЛ.");
        t.assertChoose("Cl:", "ВЫКЛ", "АВТО", 3350, 0);
        t.back();

        t.stepClockYear("btn_minus_year", -1);
    }

    @Test
    public void service_alarmLogViewAndClear_notificationRecipients() throws Exception {
        t.set(12, 17, 12, 1, 1, 7, 10, 30, 5, 3, 24); // one event: POWER ON 10:30 05.03.24
        t.setText(40, 67, "a@b.c"); // first e-mail recipient
        t.open(ActivityJuniorMain.class);
        t.unlock("СЕРВИС", "5678");

        // The expected row joins the event name with the seeded time bytes 10, 30 and date bytes
        // 5, 3, 24, the year shown in four digits.
        t.clearEventLog("POWER ON-10:30 05.03.2024", 18);

        t.editNotification("E-mail 1:", "a@b.c", "x@y.z", 3757);
    }
}
