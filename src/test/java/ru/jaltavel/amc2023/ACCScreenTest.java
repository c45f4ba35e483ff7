/*
 * Runs the shared dosing-screen tests against the AutoClean-Combo activity and adds its automatic
 * backwash, which has its own start command and weekly wash cycles.
 */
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
        t.set(10, 17, 0, 40, 0, 1, 0, 100); // backwash 40, limits 1..100
        t.set(28, 17, 2, 88); // Monday wash 1 at 10:00
        open();
        t.unlock("СЕРВИС", "5678");

        t.tap("АВТОМАТИЧ. ПРОМЫВКА");
        t.assertStepUp("Обратная промывка:", "40", 3525, 41);
        t.tap("Запуск промывки");
        t.assertWrite(3499, 0);
        t.tap("ЦИКЛЫ ПРОМЫВКИ");
        // Bytes 2,88 form 600 minutes, which is shown as 10:00; one step up writes 601.
        t.assertStepUp("ПН1:", "10:00", 3630, 601);
    }
}
