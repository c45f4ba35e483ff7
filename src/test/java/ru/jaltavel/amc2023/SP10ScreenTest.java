package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

/** SilverPro10 (pool type 4, device 34): as SilverPro3, with its own calibration window. */
public class SP10ScreenTest extends SilverProScreens {
    public SP10ScreenTest() {
        super(34, 4, "Бассейн SP10", "SilverPro10");
    }

    @Override
    Class<? extends Activity> screen() {
        return ActivitySP10Main.class;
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
