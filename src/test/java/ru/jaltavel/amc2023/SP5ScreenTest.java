package ru.jaltavel.amc2023;

/** SilverPro5 (pool type 3, device 33): two filter pumps, automatic backwash with its start command. */
public class SP5ScreenTest extends SilverProScreens {
    public SP5ScreenTest() {
        super(33, 3, "Бассейн SP5", "SilverPro5", ActivitySP5Main.class);
    }

    @Override
    void filtration() throws Exception {
        t.set(19, 23, 0, 12, 0, 1, 0, 99);        // pump changeover 12 in 1..99
        t.assertStepUp("Смена нас.:", "12", 3574, 13);
    }

    @Override
    void backwash() throws Exception {
        t.set(10, 17, 0, 120, 0, 0, 3, 232);      // backwash 120 in 0..1000
        t.tap("АВТОМАТИЧ. ПРОМЫВКА");
        t.assertStepUp("Обратная промывка:", "120", 3525, 121);
        t.tap("Запуск промывки");
        t.assertWrite(3499, 0);
        weeklyCycles();
    }
}
