package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JuniorPro screens (pool type 7, device 36) against the stand-in, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class JuniorProScreenTest {
    /**
     * PIN offset 16 gives settings PIN 1234 and service PIN 5678.
     */
    @Rule
    public final DeviceTestSupport t = new DeviceTestSupport(36, "Бассейн", 7, 16);

    @Test
    public void opensOnEscWithPoolHeaderAndLink_backRecordsVisitAndReturnsToList() throws Exception {
        t.open(ActivityJuniorProMain.class);
        t.assertEsc("JuniorPro", "IV_JuniorProWork_StateConnect", "НАСТРОЙКИ", "СЕРВИС");

        t.tap("РАБОТА");
        t.backToEscAndPoolList();
    }

    @Test
    public void work_showsStationValues_setpointAndLoadEditsAreWritten() throws Exception {
        // Bytes 0,70 form 70 tenths, shown as 7.0; one step up writes 71 at address 20.
        t.set(0, 16, 0, 70); // pH setpoint 7.0
        t.set(0, 24, 0, 60, 0, 80); // its limits 6.0..8.0
        t.set(0, 40, 0, 72); // pH 7.2
        t.set(0, 66, 1); // load СРЕДН.
        t.open(ActivityJuniorProMain.class);
        t.tap("РАБОТА");
        DeviceTestSupport.await("pH 7.2", 5000, () -> "7.2".equals(t.text("TV_pH_val")));
        assertEquals("7.0", t.text("TV_pH_ust"));
        assertEquals("СРЕДН.", t.text("TV_Load"));

        t.stepUp("IB_Edit_pH");
        t.assertWrite(20, 71);
        t.choose("TV_Load", "ВЫСОК.");
        t.assertWrite(3250, 2);
    }

    @Test
    public void settings_openOnlyWithItsPin_volumeFiltrationAndStatistics() throws Exception {
        // 0x01F4 is 500 tenths and 0x2710 is 10000, the 1000.0 upper limit.
        t.set(2, 16, 0x01, 0xF4, 0, 10, 0x27, 0x10); // volume 50.0 of 1.0..1000.0
        t.set(27, 18, 8); // filtration 8 h a day
        // The two-digit year 24 is shown as 2024.
        t.set(18, 17, 18, 1, 1, 0, 72, 5, 3, 24); // one 30-day pH value: 7.2 on 05.03.24
        t.open(ActivityJuniorProMain.class);
        // 0000 must be refused with a toast and leave ESC showing before 1234 opens the screen
        // with the volume row.
        t.unlockOnlyWithPin("НАСТРОЙКИ", "0000", "1234", "Объем бассейна:");
        t.assertStepUp("Объем бассейна:", "50.0", 3110, 501);

        t.tap("ФИЛЬТРАЦИЯ");
        // 8 hours step to 9, written at 3563.
        t.assertStepUp("Фильтр.сут.:(ч):", "8", 3563, 9);
        t.back();

        t.tap("СТАТИСТИКА ДОЗАЦИИ");
        t.tap("pH ЗНАЧ.ЗА ПОСЛ.30ДН.");
        DeviceTestSupport.await("the 30-day entry", 5000, () -> t.shows("pH 7.2 - 05.03.2024"));
    }

    @Test
    public void service_opensOnlyWithItsPin_calibrationBandsAndVolumes() throws Exception {
        t.set(4, 17, 0, 5, 0, 0, 0, 10); // pH correction 0.5 of 0.0..1.0
        t.set(5, 17, 0, 65, 0, 60, 0, 70); // pH setpoint minimum 6.5 of 6.0..7.0
        t.set(6, 17, 0, 20, 0, 0, 0, 100); // pH dose 2.0 of 0.0..10.0
        t.open(ActivityJuniorProMain.class);
        t.unlockOnlyWithPin("СЕРВИС", "0000", "5678", "КАЛИБРОВКА ЗОНДОВ");

        t.tap("КАЛИБРОВКА ЗОНДОВ");
        t.assertStepUp("Коррекция pH:", "0.5", 3205, 6);
        t.back();

        t.tap("ДИАПАЗОНЫ УСТАВОК");
        // 65 tenths step to 66.
        t.assertStepUp("pH уст. мин:", "6.5", 3000, 66);
        t.back();

        t.tap("ОБЪЕМЫ ДОЗИРОВОК");
        t.assertStepUp("pH, л/10м3/сут:", "2.0", 3430, 21);
    }

    @Test
    public void service_dosingModesSensorCheckForcedModesAndClock() throws Exception {
        t.set(7, 17, 2); // pH dosing proportional
        t.set(41, 17, 1); // pH sensor check on
        t.set(9, 17, 1); // pH pump forced on
        t.open(ActivityJuniorProMain.class);
        t.unlock("СЕРВИС", "5678");

        t.tap("РЕЖИМЫ ДОЗИРОВАНИЯ");
        t.assertChoose("pH:", "ПРОПОРЦ.", "ВКЛ/ВЫКЛ", 3426, 1);
        t.tap("ОПР. НЕИСПР. ДАТЧ. PH");
        // Check byte 1 reads ВКЛ; picking ВЫКЛ writes 0 at 3770.
        t.assertChoose("Опр.неиспр:", "ВКЛ", "ВЫКЛ", 3770, 0);
        t.back();
        t.back();

        t.tap("ПРИНУДИТЕЛЬНЫЕ ВКЛ.");
        t.assertChoose("pH:", "ВКЛ", "ВЫКЛ", 3360, 2);
        t.back();

        t.stepClockYear("btn_plus_year", 1);
    }

    @Test
    public void service_alarmLogViewAndClear_notificationRecipients() throws Exception {
        t.set(12, 17, 12, 1, 1, 7, 10, 30, 5, 3, 24); // one event: POWER ON 10:30 05.03.24
        t.setText(40, 17, "POOL1"); // device name
        t.open(ActivityJuniorProMain.class);
        t.unlock("СЕРВИС", "5678");

        t.clearEventLog("POWER ON-10:30 05.03.2024", 18);

        // The name seeded at offset 17 of read code 40 is the old value; the new name is written
        // at 3756.
        t.editNotification("Имя устройства:", "POOL1", "POOL2", 3756);
    }
}
