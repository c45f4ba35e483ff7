package ru.jaltavel.amc2023;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Dominator screens (pool type 1, device 31). */
@RunWith(RobolectricTestRunner.class)
public class DominatorScreenTest extends DosingScreenTestBase {
    public DominatorScreenTest() {
        super(1, 31, ActivityDominatorMain.class, "Dominator", "IV_DominatorWork_StateConnect", 29);
    }

    @Test
    public void service_manualAndAutomaticBackwash_startAndWeeklyCycles() throws Exception {
        t.station.set(dev, 10, 17, 0, 30, 0, 1, 0, 100); // manual backwash 30, limits 1..100
        t.station.set(dev, 36, 17, 0, 40, 0, 1, 0, 100); // automatic backwash 40, limits 1..100
        t.station.set(dev, 28, 17, 2, 88); // Monday wash 1 at 10:00
        open();
        unlock("СЕРВИС", "5678");

        t.tap("РУЧНАЯ ПРОМЫВКА");
        awaitValue("Обратная промывка:", "30");
        stepUp("Обратная промывка:");
        assertWrite(3500, 31);
        t.back();
        t.tap("АВТОМАТИЧ. ПРОМЫВКА");
        awaitValue("Обратная промывка:", "40");
        stepUp("Обратная промывка:");
        assertWrite(3525, 41);
        t.tap("ЗАПУСК ПРОМЫВКИ");
        assertWrite(3499, 0);
        t.tap("ЦИКЛЫ ПРОМЫВКИ");
        awaitValue("ПН1:", "10:00");
        stepUp("ПН1:");
        assertWrite(3630, 601);
    }

    @Test
    public void service_ultraviolet_readWriteAndStartFlushing() throws Exception {
        t.station.set(dev, 35, 17, 1); // UV treatment on
        open();
        unlock("СЕРВИС", "5678");

        t.tap("УЛЬТРАФИОЛЕТ");
        awaitValue("Ультраф.обраб.:", "ВКЛ");
        choose("Ультраф.обраб.:", "ВЫКЛ");
        assertWrite(3650, 0);
        t.tap("Активация пром.");
        assertWrite(3701, 0);
    }
}
