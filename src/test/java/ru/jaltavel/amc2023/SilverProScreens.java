package ru.jaltavel.amc2023;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/**
 * The jobs of the SilverPro 3, 5 and 10 screens, run as a user runs them from the pool list against
 * the stand-in; SP3ScreenTest, SP5ScreenTest and SP10ScreenTest say what differs per device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SilverProScreens {
    @Rule
    public final DeviceTestSupport t;
    private final Class<? extends Activity> screen;
    private final String label;

    SilverProScreens(int dev, int type, String name, String label, Class<? extends Activity> screen) {
        t = new DeviceTestSupport(dev, name, type, 16);
        this.label = label;
        this.screen = screen;
    }

    /** Settings → ФИЛЬТРАЦИЯ: reads its block and writes one edited row (SilverPro3 and 10: the top-up averaging). */
    void filtration() throws Exception {
        t.set(19, 21, 0, 30, 0, 0, 2, 88);        // top-up averaging 30 s in 0..600
        t.assertStepUp("Долив уср.(сек):", "30", 3560, 31);
    }

    /** Service → backwash screen: reads, writes, and leads to the weekly backwash cycles (SilverPro3 and 10: its intervals). */
    void backwash() throws Exception {
        t.set(10, 17, 0, 120, 0, 0, 3, 232);      // backwash 120 in 0..1000
        t.tap("ИНТЕРВАЛЫ ПРОМЫВКИ");
        t.assertStepUp("Обратная промывка:", "120", 3500, 121);
        weeklyCycles();
    }

    /** ЦИКЛЫ ПРОМЫВКИ: Monday's first backwash; then back to the service menu. */
    void weeklyCycles() throws Exception {
        t.tap("ЦИКЛЫ ПРОМЫВКИ");
        t.assertStepUp("ПН1:", "08:00", 3630, 481);
        t.back();
        t.back();
    }

    /** Service → КАЛИБРОВКА ЗОНДОВ: the pH and t corrections. */
    void calibration() throws Exception {
        t.set(4, 17, 0, 3, 255, 156, 0, 100);    // pH correction 0.3 in -10.0..10.0
        t.set(4, 37, 0, 5, 255, 156, 0, 100);    // t correction 0.5
        t.tap("КАЛИБРОВКА ЗОНДОВ");
        t.assertStepUp("Коррекция pH:", "0.3", 3205, 4);
        t.assertStepUp("Коррекция tC:", "0.5", 3241, 6);
        t.back();
    }

    @Test
    public void esc_showsPoolAndLink_workShowsStationValues_backRecordsVisitUpToPoolList() throws Exception {
        t.set(0, 16, 0, 72, 1, 24);               // setpoints pH 7.2, t 28.0
        t.set(0, 40, 0, 73);                      // pH 7.3
        t.set(0, 52, 1, 25);                      // t 28.1
        t.set(0, 60, 1);                          // load: medium
        t.set(0, 13, 0x04);                       // flags 4: silver alarm only
        open();
        t.assertEsc(label, "IV_" + id() + "Work_StateConnect", "НАСТРОЙКИ", "СЕРВИС");

        t.tap("РАБОТА");
        DeviceTestSupport.await("live values", 8000, () -> t.shows("28.1") && t.shows("7.3"));
        assertTrue(t.shows("28.0") && t.shows("7.2") && t.shows("СРЕДНЯЯ"));
        assertFalse(t.shows("Недостаточно меди"));

        t.tap("IB_" + id() + "Work__Back");
        DeviceTestSupport.await("ESC again", 3000, () -> t.shows("РАБОТА"));
        t.back();
        t.assertPoolListWithVisitRecorded();
    }

    @Test
    public void work_setpointAndPoolLoadEdits_reachTheStation() throws Exception {
        t.set(0, 16, 0, 72, 1, 24, 0, 60, 0, 80, 0, 100, 1, 144);  // setpoints with limits
        t.set(0, 60, 1);
        open();
        t.tap("РАБОТА");
        DeviceTestSupport.await("t setpoint", 8000, () -> t.shows("28.0"));
        t.stepUp("IB_Edit_T");
        t.assertWrite(790, 281);
        t.choose("СРЕДНЯЯ", "ВЫСОКАЯ");
        t.assertWrite(3250, 2);
    }

    @Test
    public void settings_openOnlyWithItsPin_readAndWriteTheirBlocks() throws Exception {
        t.set(2, 16, 1, 244, 0, 10, 39, 16);      // pool volume 50.0 in 1.0..1000.0
        t.set(16, 17, 16, 1, 1, 0x49, 0x00, 5, 6, 26);  // one 30-day pH dose: 10 l on 05.06.26
        open();
        t.unlockOnlyWithPin("НАСТРОЙКИ", "5678", "1234", "Объем бассейна:"); // the service PIN does not open settings
        t.assertStepUp("Объем бассейна:", "50.0", 3110, 501);

        t.tap("ФИЛЬТРАЦИЯ");
        filtration();
        t.back();

        t.tap("СТАТИСТИКА ДОЗАЦИИ");
        t.tap("pH ДОЗ.ЗА ПОСЛ.30ДН.");
        DeviceTestSupport.await("the dose report", 8000, () -> t.shows("pH 10л - 05.06.2026"));
    }

    @Test
    public void service_probesLimitsDosesModesAndIonizer() throws Exception {
        t.set(5, 17, 0, 68, 0, 50, 0, 90);        // pH setpoint minimum 6.8
        t.set(6, 17, 0, 25, 0, 0, 3, 232);        // pH dose 2.5
        t.set(7, 17, 1);                          // pH dosing on/off
        t.set(41, 18, 0, 30, 0, 0, 0, 240);       // sensor-fault period 30
        t.set(8, 17, 0, 15, 0, 0, 0, 50);         // Cu current 1.5
        t.set(8, 41, 0, 0, 4, 210);               // Cu spent 1.234
        t.set(24, 17, 1);                         // pH display on
        open();
        t.unlockOnlyWithPin("СЕРВИС", "1234", "5678", "КАЛИБРОВКА ЗОНДОВ"); // the settings PIN does not open service

        calibration();

        t.tap("ДИАПАЗОНЫ УСТАВОК");
        t.assertStepUp("pH уст. мин:", "6.8", 3000, 69);
        t.back();

        t.tap("ОБЪЕМЫ ДОЗИРОВОК");
        t.assertStepUp("pH, л/10м3/сут:", "2.5", 3430, 26);
        t.back();

        t.tap("РЕЖИМЫ ДОЗИРОВАНИЯ");
        t.assertChoose("pH:", "ВКЛ/ВЫКЛ", "ПРОПОРЦ.", 3426, 2);
        t.tap("ОПР. НЕИСПР. ДАТЧ. PH");
        t.assertStepUp("Период:", "30", 3771, 31);
        t.back();
        t.back();

        t.tap("НАСТРОЙКА ИОНИЗ.");
        t.assertStepUp("Ток Cu,A:", "1.5", 110, 16);
        t.awaitValue("Расход Cu,кг:", "1.234");
        t.tap("Расход Cu,кг:");
        t.tap("button_reset");
        t.assertWrite(220, 0);
        t.back();

        t.tap("ОТОБРАЖЕНИЕ ПАРАМ.");
        t.assertChoose("Отображ. pH:", "ВКЛ", "ВЫКЛ", 3340, 0);
    }

    @Test
    public void service_forcedModeBackwashEventLogClockAndNotification() throws Exception {
        t.set(9, 17, 0);                          // pH forced mode: auto
        t.set(20, 17, 1, 224);                    // Monday backwash 1 at 08:00
        t.set(12, 17, 12, 1, 1, 4, 10, 15, 5, 6, 26);  // one event at 10:15 05.06.26
        t.setText(40, 17, "PoolA");               // device name
        open();
        t.unlock("СЕРВИС", "5678");

        t.tap("ПРИНУДИТЕЛЬНЫЕ ВКЛ.");
        t.assertChoose("pH:", "АВТО", "ВКЛ", 3360, 1);
        t.back();

        backwash();

        t.tap("СПИСОК СОБЫТИЙ");
        DeviceTestSupport.await("the event", 8000, () -> t.showsMatching(".*-10:15 05\\.06\\.2026"));
        t.set(12, 26, 1, 9, 15, 2, 2, 25);       // the device logs a second event at 09:15 02.02.25,
        t.set(12, 18, 2, 2);                      // then counts it, newest at slot 2
        DeviceTestSupport.await("the second event", 8000, () -> t.showsMatching(".*-09:15 02\\.02\\.2025"));
        t.tap("ОЧИСТИТЬ СПИСОК");
        t.assertWrite(9, 0);
        t.back();

        // the clock row shows the station's time and date; confirming writes them back as six registers
        t.tapMatching("\\d\\d:\\d\\d .*\\.20\\d\\d");
        t.tap("button_confirm");
        t.assertWrite(2450, LocalDate.now().getYear() - 2000);
        for (int address : new int[]{2410, 2420, 2430, 2440, 2460}) t.awaitWrite(address);

        t.editNotification("Имя устройства:", "PoolA", "PoolB", 3756);
    }

    /** ActivitySP3Main and its siblings name their views by "SP3", "SP5", "SP10". */
    String id() {
        return screen.getSimpleName().replace("Activity", "").replace("Main", "");
    }

    /** Opens the device from the pool list and waits for the link and the first screen's rows. */
    void open() throws Exception {
        t.open(screen);
        t.awaitLink("IV_" + id() + "Work_StateConnect");
    }
}
