/*
 * Runs the shared dosing-screen harness against ActivityDominatorMain. Each test seeds device
 * values with t.set, opens the screen and reaches windows by button text. It then checks the shown
 * values and the writes that taps and choices produce.
 */
package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;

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
        t.set(10, 17, 0, 30, 0, 1, 0, 100); // manual backwash 30, limits 1..100
        t.set(36, 17, 0, 40, 0, 1, 0, 100); // automatic backwash 40, limits 1..100
        t.set(28, 17, 2, 88); // Monday wash 1 at 10:00
        open();
        // The service windows open only after the СЕРВИС button is unlocked with PIN "5678".
        t.unlock("СЕРВИС", "5678");

        t.tap("РУЧНАЯ ПРОМЫВКА");
        t.assertStepUp("Обратная промывка:", "30", 3500, 31);
        // Returns to the service menu so the next button can be tapped.
        t.back();
        t.tap("АВТОМАТИЧ. ПРОМЫВКА");
        t.assertStepUp("Обратная промывка:", "40", 3525, 41);
        t.tap("ЗАПУСК ПРОМЫВКИ");
        t.assertWrite(3499, 0);
        t.tap("ЦИКЛЫ ПРОМЫВКИ");
        t.assertStepUp("ПН1:", "10:00", 3630, 601);
    }

    @Test
    public void work_loadOutsideTheNames_listStillOpensAndWritesThePick() throws Exception {
        t.set(0, 56, 1, 19); // t 27.5
        t.set(0, 66, 4); // load 4, past the four names
        open();
        t.tap("РАБОТА");
        // Waits up to 5 s until the reply is shown as 27.5 before choosing.
        DeviceTestSupport.await("t 27.5", 5000, () -> "27.5".equals(t.text("TV_T_val")));
        t.choose("TV_Load", "ВЫСОКАЯ");
        // Choosing ВЫСОКАЯ writes 2, even though the seeded load was 4.
        t.assertWrite(3250, 2);
    }

    @Test
    public void periphery_stateReplySetsBothAutokrans() throws Exception {
        t.set(29, 17, 1, 0, 3); // autokran 1 on, 2 off, both connected
        // Launched directly; the test waits up to 12 s for the ESC rows, then switches to the
        // periphery window through cbSetWinShared.
        ActivityDominatorMain a = t.launch(ActivityDominatorMain.class);
        DeviceTestSupport.await("the ESC rows", 12000, () -> t.shows("РАБОТА"));
        a.cbSetWinShared(ActivityDominatorMain.MENU_SET_PERIFERY);
        t.awaitValue("Автокран 1:", "(OK)ВКЛ");
        assertEquals("(OK)ВЫКЛ", t.value("Автокран 2:"));
    }

    @Test
    public void service_ultraviolet_readWriteAndStartFlushing() throws Exception {
        t.set(35, 17, 1); // UV treatment on
        open();
        t.unlock("СЕРВИС", "5678");

        t.tap("УЛЬТРАФИОЛЕТ");
        t.assertChoose("Ультраф.обраб.:", "ВКЛ", "ВЫКЛ", 3650, 0);
        // Tapping the flushing row writes 0 to 3701.
        t.tap("Активация пром.");
        t.assertWrite(3701, 0);
    }
}
