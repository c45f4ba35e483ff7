/*
 * A subclass passes its pool type, device number, activity, header name, link icon id and
 * filter-protection offset, and the constructor wraps them in a DeviceTestSupport rule. Each test
 * seeds reply bytes with t.set and opens the device from the pool list. It then taps through the
 * menus as a user and checks the address and value each edit sends.
 */
package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;

/**
 * The jobs the DozBox, Dominator and AutoClean-Combo screens share (same windows, rows and
 * addresses), run from the pool list against the stand-in; each device's class adds its backwash.
 */
public abstract class DosingScreenTestBase {
    private final Class<? extends Activity> screen;
    private final String typeName, icon;
    /**
     * Offset in read code 27 of the filter pump protection flag, which differs per device: 29 for
     * AutoClean-Combo, 19 for DozBox.
     */
    private final int protectionOffset;
    @Rule
    public final DeviceTestSupport t;

    protected DosingScreenTestBase(int type, int dev, Class<? extends Activity> screen, String typeName, String icon,
                                   int protectionOffset) {
        t = new DeviceTestSupport(dev, "Дача", type, 16);
        this.screen = screen;
        this.typeName = typeName;
        this.icon = icon;
        this.protectionOffset = protectionOffset;
    }

    /**
     * Returns once the ESC screen shows РАБОТА.
     */
    protected void open() throws Exception {
        t.open(screen);
    }

    @Test
    public void opensOnEscWithHeaderAndLink_workShowsAndWritesSetpointAndLoad_backRecordsVisit() throws Exception {
        // Bytes 1,4 form 260 tenths, so 26.0 is shown and one step up writes 261 at 790. The limit
        // pairs 0,100 and 1,144 give 100 and 400 tenths.
        t.set(0, 22, 1, 4); // t setpoint 26.0
        t.set(0, 36, 0, 100, 1, 144); // its limits 10.0..40.0
        t.set(0, 56, 1, 19); // t 27.5
        t.set(0, 66, 1); // load СРЕДНЯЯ
        open();
        t.assertEsc(typeName, icon, "НАСТРОЙКИ", "СЕРВИС");

        t.tap("РАБОТА");
        DeviceTestSupport.await("t 27.5", 5000, () -> "27.5".equals(t.text("TV_T_val")));
        assertEquals("26.0", t.text("TV_T_ust"));
        assertEquals("СРЕДНЯЯ", t.text("TV_Load"));
        t.stepUp("IB_Edit_T");
        t.assertWrite(790, 261);
        t.choose("TV_Load", "ВЫСОКАЯ");
        t.assertWrite(3250, 2);

        t.backToEscAndPoolList();
    }

    @Test
    public void settingsOpenOnlyWithDevicePin_readAndWriteVolumeFiltrationAndShowStatistics() throws Exception {
        // Bytes 1,244 form 500 tenths, so stepping up writes 501 at 3110.
        t.set(2, 16, 1, 244, 0, 10, 3, 232); // volume 50.0, limits 1.0..100.0
        t.set(27, protectionOffset, 1); // filter pump protection on
        t.set(16, 17, 16, 1, 1, 0x49, 0, 5, 6, 25); // one pH dosing record: 10 l on 05.06.2025
        open();
        t.unlock("НАСТРОЙКИ", "9999");
        assertEquals("неверный пароль!!!", ShadowToast.getTextOfLatestToast());
        // The settings PIN does not open the service menu, so ESC stays on screen.
        t.unlock("СЕРВИС", "1234");
        assertTrue(t.shows("РАБОТА"));
        t.unlock("НАСТРОЙКИ", "1234");

        t.assertStepUp("Объем бассейна:", "50.0", 3110, 501);

        t.tap("ФИЛЬТРАЦИЯ");
        // Protection byte 1 reads ВКЛ; picking ВЫКЛ writes 0 at 3575.
        t.assertChoose("Защита:", "ВКЛ", "ВЫКЛ", 3575, 0);
        t.back();

        t.tap("СТАТИСТИКА ДОЗАЦИИ");
        t.tap("pH ДОЗ.ЗА ПОСЛ.30ДН.");
        DeviceTestSupport.await("the dosing record", 5000, () -> t.shows("pH 10л - 05.06.2025"));
    }

    @Test
    public void service_clockCalibrationBandsAndDoseVolumes_readAndWrite() throws Exception {
        // 0xFF,0xF6 is -10 as a signed 16-bit value, the -1.0 limit; 5 tenths step to 6.
        t.set(4, 17, 0, 5, 0xFF, 0xF6, 0, 10); // pH correction 0.5, limits -1.0..1.0
        t.set(5, 17, 2, 188, 2, 88, 3, 32); // pH setpoint minimum 70.0, limits 60.0..80.0
        t.set(6, 17, 0, 20, 0, 0, 0, 100); // pH dose 2.0, limits 0.0..10.0
        open();
        t.unlock("СЕРВИС", "5678");

        // The year register 2450 gets this year minus 2000, plus one; register 2410 gets the
        // current hour.
        t.stepClockYear("btn_plus_year", 1);
        assertEquals(LocalDateTime.now().getHour(), t.awaitWrite(2410).value);

        t.tap("КАЛИБРОВКА ЗОНДОВ");
        t.assertStepUp("Коррекция pH:", "0.5", 3205, 6);
        t.back();
        t.tap("ДИАПАЗОНЫ УСТАВОК");
        // Bytes 2,188 form 700 tenths, so 70.0 steps to 701.
        t.assertStepUp("pH уст. мин:", "70.0", 3000, 701);
        t.back();
        t.tap("ОБЪЕМЫ ДОЗИРОВОК");
        t.assertStepUp("pH, л/10м3/сут:", "2.0", 3430, 21);
    }

    @Test
    public void service_dosingModesSensorCheckAndForcedModes_readAndWrite() throws Exception {
        t.set(7, 17, 2); // pH dosing proportional
        t.set(41, 18, 0, 30); // pH sensor check period 30
        t.set(9, 17, 1); // pH pump forced on
        open();
        t.unlock("СЕРВИС", "5678");

        t.tap("РЕЖИМЫ ДОЗИРОВАНИЯ");
        t.assertChoose("pH:", "ПРОПОРЦ.", "ВКЛ/ВЫКЛ", 3426, 1);
        t.tap("ОПР. НЕИСПР. ДАТЧ. PH");
        t.awaitValue("Период:", "30");
        t.choose("Опр.неиспр:", "ВКЛ");
        t.assertWrite(3770, 1);
        t.back();
        t.back();
        t.tap("ПРИНУДИТЕЛЬНЫЕ ВКЛ.");
        // Forced byte 1 shows ВКЛ, but picking ВЫКЛ writes 2 at 3360, so the shown and written
        // codes differ.
        t.assertChoose("pH:", "ВКЛ", "ВЫКЛ", 3360, 2);
    }

    @Test
    public void service_alarmLogViewAndClear_notificationAddressWritten() throws Exception {
        t.set(12, 17, 12, 1, 1, 8, 8, 30, 1, 2, 25); // one event: external lock at 08:30 01.02.2025
        t.setText(40, 67, "a@b.ru");
        open();
        t.unlock("СЕРВИС", "5678");

        t.tap("СПИСОК СОБЫТИЙ");
        DeviceTestSupport.await("the event", 5000, () -> t.shows("Внешняя блокировка-08:30 01.02.2025"));
        // The event bytes go in before the count, so once the screen sees count 2, slot 2 already
        // holds the event.
        t.set(12, 26, 1, 9, 15, 2, 2, 25); // the device logs a second event: pH underdose at 09:15 02.02.2025,
        t.set(12, 18, 2, 2); // then counts it, newest at slot 2
        DeviceTestSupport.await("the second event", 5000, () -> t.shows("Недост.доз. pH-09:15 02.02.2025"));
        t.tap("ОЧИСТИТЬ СПИСОК");
        t.assertWrite(9, 0);
        t.back();
        // The e-mail seeded at offset 67 of read code 40 is the old value; the typed address is
        // written at 3757.
        t.editNotification("E-mail 1:", "a@b.ru", "x@y.ru", 3757);
    }
}
