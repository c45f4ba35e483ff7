package ru.jaltavel.amc2023;

/** SilverPro10 (pool type 4, device 34): as SilverPro3, with its own calibration window. */
public class SP10ScreenTest extends SilverProScreens {
    public SP10ScreenTest() {
        super(34, 4, "Бассейн SP10", "SilverPro10", ActivitySP10Main.class);
    }
}
