package ru.jaltavel.amc2023;

/** SilverPro3 (pool type 2, device 32): top-up rows on its filtration screen, backwash intervals. */
public class SP3ScreenTest extends SilverProScreens {
    public SP3ScreenTest() {
        super(32, 2, "Бассейн SP3", "SilverPro3", ActivitySP3Main.class);
    }
}
