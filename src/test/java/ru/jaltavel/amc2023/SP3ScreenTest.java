package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

/** SilverPro3 (pool type 2, device 32): top-up rows on its filtration screen, backwash intervals. */
public class SP3ScreenTest extends SilverProScreens {
    public SP3ScreenTest() {
        super(32, 2, "Бассейн SP3", "SilverPro3");
    }

    @Override
    Class<? extends Activity> screen() {
        return ActivitySP3Main.class;
    }

    @Override
    void filtration() throws Exception {
        t.station.set(dev, 19, 21, 0, 30, 0, 0, 2, 88);        // top-up averaging 30 s in 0..600
        awaitValue("Долив уср.(сек):", "30");
        assertEquals(31, plusOne("Долив уср.(сек):", 3560));
    }

    @Override
    void backwash() throws Exception {
        t.station.set(dev, 10, 17, 0, 120, 0, 0, 3, 232);      // backwash 120 in 0..1000
        t.tap("ИНТЕРВАЛЫ ПРОМЫВКИ");
        awaitValue("Обратная промывка:", "120");
        assertEquals(121, plusOne("Обратная промывка:", 3500));
        t.tap("ЦИКЛЫ ПРОМЫВКИ");
        awaitValue("ПН1:", "08:00");
        assertEquals(481, plusOne("ПН1:", 3630));
        back();
        back();
    }
}
