/*
 * Runs the shared dosing-screen tests against the DozBox activity and adds its filter backwash.
 * That backwash sits under a differently named menu row from the AutoClean-Combo one and is
 * written at 3500.
 */
package ru.jaltavel.amc2023;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DozBox screens (pool type 0, device 30). */
@RunWith(RobolectricTestRunner.class)
public class DozBoxScreenTest extends DosingScreenTestBase {
    public DozBoxScreenTest() {
        super(0, 30, ActivityDozBoxMain.class, "DozBox", "IV_DozBoxWork_StateConnect", 19);
    }

    @Test
    public void service_backwashAndItsWeeklyCycles_readAndWrite() throws Exception {
        t.set(10, 17, 0, 30, 0, 1, 0, 100); // backwash 30, limits 1..100
        t.set(28, 17, 2, 88); // Monday wash 1 at 10:00
        open();
        t.unlock("СЕРВИС", "5678");

        t.tap("НАСТР.ПРОМЫВ.ФИЛЬТРА");
        // Backwash bytes 0,30 read as 30; one step up writes 31.
        t.assertStepUp("Обратная промывка:", "30", 3500, 31);
        t.tap("ЦИКЛЫ ПРОМЫВКИ");
        t.assertStepUp("ПН1:", "10:00", 3630, 601);
    }
}
