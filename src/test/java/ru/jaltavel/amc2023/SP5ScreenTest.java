package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

/** SilverPro5 (pool type 3, device 33): two filter pumps, automatic backwash with its start command. */
public class SP5ScreenTest extends SilverProScreens {
    public SP5ScreenTest() {
        super(33, 3, "Бассейн SP5", "SilverPro5");
    }

    @Override
    Class<? extends Activity> screen() {
        return ActivitySP5Main.class;
    }

    @Override
    void filtration() throws Exception {
        t.station.set(dev, 19, 23, 0, 12, 0, 1, 0, 99);        // pump changeover 12 in 1..99
        awaitValue("Смена нас.:", "12");
        assertEquals(13, plusOne("Смена нас.:", 3574));
    }

    @Override
    void backwash() throws Exception {
        t.station.set(dev, 10, 17, 0, 120, 0, 0, 3, 232);      // backwash 120 in 0..1000
        t.tap("АВТОМАТИЧ. ПРОМЫВКА");
        awaitValue("Обратная промывка:", "120");
        assertEquals(121, plusOne("Обратная промывка:", 3525));
        t.tap("Запуск промывки");
        assertEquals(0, t.awaitWrite(3499).value);
        t.tap("ЦИКЛЫ ПРОМЫВКИ");
        awaitValue("ПН1:", "08:00");
        assertEquals(481, plusOne("ПН1:", 3630));
        back();
        back();
    }
}
