/*
 * Drives the SPBL screens for device 38 and pool type 9 through DeviceTestSupport as a user would.
 * Each test seeds device blocks, opens ActivitySPBLMain, navigates by visible text, and checks
 * both the shown values and the address/value pairs that edits write. Lighting and attractions are
 * switched from the main menu without a PIN and set up again under НАСТРОЙКИ behind "1234".
 * Service opens with "5678". JUnit gives each test its own rule instance, so seeded blocks and
 * unlocked menus never carry over.
 */
package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SPBL screens (pool type 9, device 38) against the stand-in, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class SPBLScreenTest {
    @Rule
    public final DeviceTestSupport t = new DeviceTestSupport(38, "Бассейн", 9, 21);

    @Test
    public void opensOnEscWithPoolHeaderAndLink_backRecordsVisitAndReturnsToList() throws Exception {
        t.open(ActivitySPBLMain.class);
        t.assertEsc("SPBL", "IV_SPBLWork_StateConnect", "ПОДСВЕТКА", "АТТРАКЦИОНЫ", "НАСТРОЙКИ", "СЕРВИС");

        t.tap("РАБОТА");
        t.backToEscAndPoolList();
    }

    @Test
    public void work_showsStationTemperature_setpointEditIsWritten() throws Exception {
        // Values are in tenths: 1, 4 is 260 = 26.0; 0, 100 is 10.0; 1, 144 is 400 = 40.0.
        t.set(0, 21, 1, 4, 0, 100, 1, 144); // t setpoint 26.0 of 10.0..40.0
        // 1, 19 is 256+19 = 275, shown as 27.5.
        t.set(0, 27, 1, 19); // t 27.5
        t.open(ActivitySPBLMain.class);
        t.tap("РАБОТА");
        DeviceTestSupport.await("t 27.5", 5000, () -> "27.5".equals(t.text("TV_T_val")));
        assertEquals("26.0", t.text("TV_T_ust"));

        t.stepUp("IB_Edit_T");
        // One step up from 26.0 writes 261 to 790.
        t.assertWrite(790, 261);
    }

    @Test
    public void lightingAndAttractions_switchedFromMenuWithoutPin_setUpInSettings() throws Exception {
        // The brightness pair 0, 50 is 50 in 0..100, so the step up below writes 51 to 3792.
        t.set(44, 21, 1, 0, 50, 0, 100); // light on, brightness 50 of 0..100
        t.set(45, 21, 0, 1, 0); // attraction 2 on
        t.set(49, 21, 1, 2); // light off after 1 h, type DMX
        t.set(50, 25, 1); // attraction current protection on
        t.open(ActivitySPBLMain.class);
        t.tap("ПОДСВЕТКА");
        t.assertChoose("Состояние:", "ВКЛ", "ВЫКЛ", 3790, 0);
        t.stepUp("Яркость:");
        t.assertWrite(3792, 51);
        t.back();
        t.tap("АТТРАКЦИОНЫ");
        // Waits until the seeded state of attraction 2 shows, so the choice for attraction 1 is
        // made on a loaded screen.
        t.awaitValue("Аттракцион 2:", "ВКЛ");
        t.choose("Аттракцион 1:", "ВКЛ");
        t.assertWrite(3800, 1);
        t.back();

        t.unlock("НАСТРОЙКИ", "1234");
        t.tap("ПОДСВЕТКА");
        // Choosing ОДНОЦВ. over DMX writes 1 to 3794.
        t.assertChoose("Вид подсветки:", "DMX", "ОДНОЦВ.", 3794, 1);
        t.back();
        t.tap("АТТРАКЦИОНЫ");
        t.assertChoose("Защита по току:", "ВКЛ", "ВЫКЛ", 3807, 0);
    }

    @Test
    public void settings_openOnlyWithItsPin_filtrationHeatingTopUpAndStatistics() throws Exception {
        t.set(2, 21, 5, 1, 10); // display brightness 5 of 1..10
        t.set(46, 21, 1); // filter pump 1 on
        t.set(47, 21, 1); // heating priority on
        t.set(47, 29, 0, 27); // t2 27
        t.set(48, 21, 1); // top-up on
        // The t bytes 1, 19 give 275 = 27.5, and 5, 3, 24 give 05.03.2024 in the report row.
        t.set(21, 17, 21, 1, 1, 1, 19, 5, 3, 24); // one 30-day t value: 27.5 on 05.03.24
        t.open(ActivitySPBLMain.class);
        t.unlockOnlyWithPin("НАСТРОЙКИ", "0000", "1234", "Яркость дисплея:");
        t.assertStepUp("Яркость дисплея:", "5", 200, 6);

        t.tap("ФИЛЬТРАЦИЯ");
        t.assertChoose("Насос 1:", "ВКЛ", "ВЫКЛ", 3572, 0);
        t.back();
        t.tap("ПОДОГРЕВ");
        // Waiting for t2 makes sure block 47 has loaded before the heating priority is read
        // straight off the screen.
        t.awaitValue("Температура t2:", "27");
        assertEquals("ВКЛ", t.value("Приор.нагрев:"));
        t.choose("Приор.нагрев:", "ВЫКЛ");
        t.assertWrite(3578, 0);
        t.back();
        t.tap("ДОЛИВ");
        t.assertChoose("Долив:", "ВКЛ", "ВЫКЛ", 3570, 0);
        t.back();

        t.tap("СТАТИСТИКА ДОЗАЦИИ");
        t.tap("tC ЗНАЧ.ЗА ПОСЛ.30ДН.");
        DeviceTestSupport.await("the 30-day entry", 5000, () -> t.shows("27.5tC - 05.03.2024"));
    }

    @Test
    public void filtrationCycles_dailyOrPerWeekday() throws Exception {
        // Times are minutes of the day: 1, 0xE0 is 256+224 = 480 = 08:00, so one step up writes
        // 481 to 7000.
        t.set(51, 22, 1, 0xE0); // daily cycle 1 starts 08:00
        // 4, 0xB0 is 1024+176 = 1200 = 20:00. Its slot is at offset 22 + 2·16 + 2 = 56 and at
        // address 7000 + 8·2 + 1 = 7017, where one step up writes 1201.
        t.set(51, 22 + 2 * 16 + 2, 4, 0xB0); // Wednesday's cycle 1 stops 20:00
        t.open(ActivitySPBLMain.class);
        t.unlock("НАСТРОЙКИ", "1234");
        t.tap("ФИЛЬТРАЦИЯ");
        t.awaitValue("Тип цикл.фильт.:", "ДЕНЬ");
        t.tap("ЦИКЛЫ ФИЛЬТРАЦИИ");
        t.assertStepUp("СТАРТ Ц1:", "08:00", 7000, 481);
        t.back();

        // The cycle type changes while the screen is open, and the filtration screen must follow
        // it without being reopened.
        t.set(46, 31, 1); // cycles per weekday
        t.awaitValue("Тип цикл.фильт.:", "НЕДЕЛЯ");
        t.tap("ЦИКЛЫ ФИЛЬТРАЦИИ");
        t.tap("СР");
        t.assertStepUp("СТОП Ц1:", "20:00", 7000 + 8 * 2 + 1, 1201);
        t.back(); // back to the weekdays
        // After the back, the weekday list must show again and not the filtration screen.
        DeviceTestSupport.await("the weekdays", 3000, () -> t.shows("ЧТ"));
    }

    @Test
    public void service_opensOnlyWithItsPin_calibrationBandsAndForcedModes() throws Exception {
        // 0xFF, 0xF6 is −10 and 0, 10 is 10, so the range is −1.0..1.0 in tenths; 0.5 stepped up
        // writes 6 to 3241.
        t.set(4, 21, 0, 5, 0xFF, 0xF6, 0, 10); // t correction 0.5 of -1.0..1.0
        // 0, 100 is 10.0 within 0, 50 = 5.0 and 0, 200 = 20.0; one step up writes 101 to 3060.
        t.set(5, 21, 0, 100, 0, 50, 0, 200); // t setpoint minimum 10.0 of 5.0..20.0
        t.set(9, 21, 3); // filter pump 1 forced off
        t.open(ActivitySPBLMain.class);
        t.unlockOnlyWithPin("СЕРВИС", "0000", "5678", "КАЛИБРОВКА ЗОНДОВ");

        t.tap("КАЛИБРОВКА ЗОНДОВ");
        t.assertStepUp("Коррекция tC:", "0.5", 3241, 6);
        t.back();
        t.tap("ДИАПАЗОНЫ УСТАВОК");
        t.assertStepUp("tC уст. мин:", "10.0", 3060, 101);
        t.back();
        t.tap("ПРИНУДИТЕЛЬНЫЕ ВКЛ.");
        // Seeded value 3 shows as ВЫКЛ, and choosing ВКЛ writes 2 to 3401.
        t.assertChoose("Фильт.насос1:", "ВЫКЛ", "ВКЛ", 3401, 2);
    }

    @Test
    public void service_backwashManualAutomaticAndWeeklySchedule() throws Exception {
        // 60 of 10..200 stepped up writes 61 to 3500.
        t.set(10, 21, 0, 60, 0, 10, 0, 200); // backwash 60 of 10..200
        t.set(36, 22, 1); // automatic backwash: filter 1 on
        // 2, 0x1C is 512+28 = 540 minutes = 09:00, so one step up writes 541 to 3630.
        t.set(28, 17, 2, 0x1C); // Monday's first backwash 09:00
        t.open(ActivitySPBLMain.class);
        t.unlock("СЕРВИС", "5678");
        t.tap("РУЧНАЯ ПРОМЫВКА");
        t.assertStepUp("Обратная промывка:", "60", 3500, 61);
        t.back();

        t.tap("АВТОМАТИЧ. ПРОМЫВКА");
        t.assertChoose("Фильтр 1:", "ВКЛ", "ВЫКЛ", 3531, 0);
        t.tap("ЗАПУСК ПРОМЫВКИ");
        t.assertWrite(3499, 0);
        t.tap("ЦИКЛЫ ПРОМЫВКИ");
        t.assertStepUp("ПН1:", "09:00", 3630, 541);
    }

    @Test
    public void service_uvClockAlarmLogAndNotificationRecipients() throws Exception {
        t.set(35, 21, 1); // UV treatment on
        t.set(12, 21, 12, 1, 1, 5, 10, 30, 5, 3, 24); // one event: POWER ON 10:30 05.03.24
        t.setText(40, 117, "m@n.o"); // second e-mail recipient
        t.open(ActivitySPBLMain.class);
        t.unlock("СЕРВИС", "5678");
        t.tap("УЛЬТРАФИОЛЕТ");
        t.assertChoose("Ультраф.обраб.:", "ВКЛ", "ВЫКЛ", 3650, 0);
        t.tap("Активация пром.");
        t.assertWrite(3701, 0);
        t.back();

        t.stepClockYear("btn_plus_year", 1);

        t.clearEventLog("POWER ON-10:30 05.03.2024", 22);

        t.editNotification("E-mail 2:", "m@n.o", "p@q.r", 3758);
    }
}
