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

/** The SPBL screens (pool type 9, device 38) against the stand-in, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class SPBLScreenTest {
    private static final int DEV = 38;
    private DeviceTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new DeviceTestSupport();
        DeviceTestSupport.pool("Бассейн", 9);
        t.station.set(DEV, 1, 21, 1, 2, 3, 4, 5, 6, 7, 8); // settings PIN 1234, service PIN 5678
    }

    @After
    public void tearDown() {
        t.close();
    }

    private void open() throws Exception {
        t.launch(ActivitySPBLMain.class);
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
        assertTrue(t.shows("Бассейн") && t.shows("SPBL"));
        DeviceTestSupport.await("the link icon", 3000, () -> t.background("IV_SPBLWork_StateConnect") == R.drawable.is_connect);
        assertTrue(t.shows("ПОДСВЕТКА") && t.shows("АТТРАКЦИОНЫ") && t.shows("НАСТРОЙКИ") && t.shows("СЕРВИС"));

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
    public void work_showsStationTemperature_setpointEditIsWritten() throws Exception {
        t.station.set(DEV, 0, 21, 1, 4, 0, 100, 1, 144); // t setpoint 26.0 of 10.0..40.0
        t.station.set(DEV, 0, 27, 1, 19); // t 27.5
        open();
        t.tap("РАБОТА");
        DeviceTestSupport.await("t 27.5", 5000, () -> "27.5".equals(t.text("TV_T_val")));
        assertEquals("26.0", t.text("TV_T_ust"));

        t.tap("IB_Edit_T");
        t.tap("btn_plus");
        t.tap("button_confirm");
        assertWrite(790, 261);
    }

    @Test
    public void lightingAndAttractions_switchedFromMenuWithoutPin_setUpInSettings() throws Exception {
        t.station.set(DEV, 44, 21, 1, 0, 50, 0, 100); // light on, brightness 50 of 0..100
        t.station.set(DEV, 45, 21, 0, 1, 0); // attraction 2 on
        t.station.set(DEV, 49, 21, 1, 2); // light off after 1 h, type DMX
        t.station.set(DEV, 50, 25, 1); // attraction current protection on
        open();
        t.tap("ПОДСВЕТКА");
        awaitValue("Состояние:", "ВКЛ");
        choose("Состояние:", "ВЫКЛ");
        assertWrite(3790, 0);
        stepUp("Яркость:");
        assertWrite(3792, 51);
        t.back();
        t.tap("АТТРАКЦИОНЫ");
        awaitValue("Аттракцион 2:", "ВКЛ");
        choose("Аттракцион 1:", "ВКЛ");
        assertWrite(3800, 1);
        t.back();

        unlock("НАСТРОЙКИ", "1234");
        t.tap("ПОДСВЕТКА");
        awaitValue("Вид подсветки:", "DMX");
        choose("Вид подсветки:", "ОДНОЦВ.");
        assertWrite(3794, 1);
        t.back();
        t.tap("АТТРАКЦИОНЫ");
        awaitValue("Защита по току:", "ВКЛ");
        choose("Защита по току:", "ВЫКЛ");
        assertWrite(3807, 0);
    }

    @Test
    public void settings_openOnlyWithItsPin_filtrationHeatingTopUpAndStatistics() throws Exception {
        t.station.set(DEV, 2, 21, 5, 1, 10); // display brightness 5 of 1..10
        t.station.set(DEV, 46, 21, 1); // filter pump 1 on
        t.station.set(DEV, 47, 21, 1); // heating priority on
        t.station.set(DEV, 47, 29, 0, 27); // t2 27
        t.station.set(DEV, 48, 21, 1); // top-up on
        t.station.set(DEV, 21, 17, 21, 1, 1, 1, 19, 5, 3, 24); // one 30-day t value: 27.5 on 05.03.24
        open();
        unlockOnlyWithPin("НАСТРОЙКИ", "1234", "Яркость дисплея:");
        awaitValue("Яркость дисплея:", "5");
        stepUp("Яркость дисплея:");
        assertWrite(200, 6);

        t.tap("ФИЛЬТРАЦИЯ");
        awaitValue("Насос 1:", "ВКЛ");
        choose("Насос 1:", "ВЫКЛ");
        assertWrite(3572, 0);
        t.back();
        t.tap("ПОДОГРЕВ");
        awaitValue("Температура t2:", "27");
        assertEquals("ВКЛ", t.value("Приор.нагрев:"));
        choose("Приор.нагрев:", "ВЫКЛ");
        assertWrite(3578, 0);
        t.back();
        t.tap("ДОЛИВ");
        awaitValue("Долив:", "ВКЛ");
        choose("Долив:", "ВЫКЛ");
        assertWrite(3570, 0);
        t.back();

        t.tap("СТАТИСТИКА ДОЗАЦИИ");
        t.tap("tC ЗНАЧ.ЗА ПОСЛ.30ДН.");
        DeviceTestSupport.await("the 30-day entry", 5000, () -> t.shows("27.5tC - 05.03.2024"));
    }

    @Test
    public void filtrationCycles_dailyOrPerWeekday() throws Exception {
        t.station.set(DEV, 51, 22, 1, 0xE0); // daily cycle 1 starts 08:00
        t.station.set(DEV, 51, 22 + 2 * 16 + 2, 4, 0xB0); // Wednesday's cycle 1 stops 20:00
        open();
        unlock("НАСТРОЙКИ", "1234");
        t.tap("ФИЛЬТРАЦИЯ");
        awaitValue("Тип цикл.фильт.:", "ДЕНЬ");
        t.tap("ЦИКЛЫ ФИЛЬТРАЦИИ");
        awaitValue("СТАРТ Ц1:", "08:00");
        stepUp("СТАРТ Ц1:");
        assertWrite(7000, 481);
        t.back();

        t.station.set(DEV, 46, 31, 1); // cycles per weekday
        awaitValue("Тип цикл.фильт.:", "НЕДЕЛЯ");
        t.tap("ЦИКЛЫ ФИЛЬТРАЦИИ");
        t.tap("СР");
        awaitValue("СТОП Ц1:", "20:00");
        stepUp("СТОП Ц1:");
        assertWrite(7000 + 8 * 2 + 1, 1201);
        t.back(); // back to the weekdays
        DeviceTestSupport.await("the weekdays", 3000, () -> t.shows("ЧТ"));
    }

    @Test
    public void service_opensOnlyWithItsPin_calibrationBandsAndForcedModes() throws Exception {
        t.station.set(DEV, 4, 21, 0, 5, 0xFF, 0xF6, 0, 10); // t correction 0.5 of -1.0..1.0
        t.station.set(DEV, 5, 21, 0, 100, 0, 50, 0, 200); // t setpoint minimum 10.0 of 5.0..20.0
        t.station.set(DEV, 9, 21, 3); // filter pump 1 forced off
        open();
        unlockOnlyWithPin("СЕРВИС", "5678", "КАЛИБРОВКА ЗОНДОВ");

        t.tap("КАЛИБРОВКА ЗОНДОВ");
        awaitValue("Коррекция tC:", "0.5");
        stepUp("Коррекция tC:");
        assertWrite(3241, 6);
        t.back();
        t.tap("ДИАПАЗОНЫ УСТАВОК");
        awaitValue("tC уст. мин:", "10.0");
        stepUp("tC уст. мин:");
        assertWrite(3060, 101);
        t.back();
        t.tap("ПРИНУДИТЕЛЬНЫЕ ВКЛ.");
        awaitValue("Фильт.насос1:", "ВЫКЛ");
        choose("Фильт.насос1:", "ВКЛ");
        assertWrite(3401, 2);
    }

    @Test
    public void service_backwashManualAutomaticAndWeeklySchedule() throws Exception {
        t.station.set(DEV, 10, 21, 0, 60, 0, 10, 0, 200); // backwash 60 of 10..200
        t.station.set(DEV, 36, 22, 1); // automatic backwash: filter 1 on
        t.station.set(DEV, 28, 17, 2, 0x1C); // Monday's first backwash 09:00
        open();
        unlock("СЕРВИС", "5678");
        t.tap("РУЧНАЯ ПРОМЫВКА");
        awaitValue("Обратная промывка:", "60");
        stepUp("Обратная промывка:");
        assertWrite(3500, 61);
        t.back();

        t.tap("АВТОМАТИЧ. ПРОМЫВКА");
        awaitValue("Фильтр 1:", "ВКЛ");
        choose("Фильтр 1:", "ВЫКЛ");
        assertWrite(3531, 0);
        t.tap("ЗАПУСК ПРОМЫВКИ");
        assertWrite(3499, 0);
        t.tap("ЦИКЛЫ ПРОМЫВКИ");
        awaitValue("ПН1:", "09:00");
        stepUp("ПН1:");
        assertWrite(3630, 541);
    }

    @Test
    public void service_uvClockAlarmLogAndNotificationRecipients() throws Exception {
        t.station.set(DEV, 35, 21, 1); // UV treatment on
        t.station.set(DEV, 12, 21, 12, 1, 1, 5, 10, 30, 5, 3, 24); // one event: POWER ON 10:30 05.03.24
        setText(40, 117, "m@n.o"); // second e-mail recipient
        open();
        unlock("СЕРВИС", "5678");
        t.tap("УЛЬТРАФИОЛЕТ");
        awaitValue("Ультраф.обраб.:", "ВКЛ");
        choose("Ультраф.обраб.:", "ВЫКЛ");
        assertWrite(3650, 0);
        t.tap("Активация пром.");
        assertWrite(3701, 0);
        t.back();

        t.tapMatching("\\d\\d:\\d\\d +\\S+ +\\d\\d\\.\\d\\d\\.20\\d\\d"); // the controller's clock row
        t.tap("btn_plus_year");
        t.tap("button_confirm");
        assertWrite(2450, LocalDate.now().getYear() - 2000 + 1);
        for (int address : new int[]{2410, 2420, 2430, 2440, 2460}) t.awaitWrite(address);

        t.tap("СПИСОК СОБЫТИЙ");
        DeviceTestSupport.await("the event", 5000, () -> t.shows("POWER ON-10:30 05.03.2024"));
        t.tap("ОЧИСТИТЬ СПИСОК");
        assertWrite(9, 0);
        t.station.set(DEV, 12, 22, 0); // the station's log is empty now
        DeviceTestSupport.await("the emptied list", 5000, () -> !t.shows("POWER ON-10:30 05.03.2024"));
        t.back();

        t.tap("УДАЛЕННОЕ УПРАВЛЕНИЕ");
        t.tap("ОПОВЕЩЕНИЯ");
        awaitValue("E-mail 2:", "m@n.o");
        t.tap("E-mail 2:");
        t.enter("ET_dlg_set_val", "p@q.r");
        t.tap("button_confirm");
        RelayStation.Write w = t.awaitWrite(3758);
        assertEquals("p@q.r", w.text);
    }
}
