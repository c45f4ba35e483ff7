package ru.jaltavel.amc2023;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AutoClean-Combo screens (pool type 6, device 11). */
@RunWith(RobolectricTestRunner.class)
public class ACCScreenTest extends DosingScreenTestBase {
    public ACCScreenTest() {
        super(6, 11, ActivityACCMain.class, "AutoClean-Combo", "IV_ACCWork_StateConnect", 29);
    }

    @Test
    public void service_automaticBackwash_startAndWeeklyCycles() throws Exception {
        t.station.set(dev, 10, 17, 0, 40, 0, 1, 0, 100); // backwash 40, limits 1..100
        t.station.set(dev, 28, 17, 2, 88); // Monday wash 1 at 10:00
        open();
        unlock("СЕРВИС", "5678");

        t.tap("АВТОМАТИЧ. ПРОМЫВКА");
        awaitValue("Обратная промывка:", "40");
        stepUp("Обратная промывка:");
        assertWrite(3525, 41);
        t.tap("Запуск промывки");
        assertWrite(3499, 0);
        t.tap("ЦИКЛЫ ПРОМЫВКИ");
        awaitValue("ПН1:", "10:00");
        stepUp("ПН1:");
        assertWrite(3630, 601);
    }
}
