/*
 * Lists the supported system types, each with a numeric code from 0 to 6 and a display label; only
 * AutoCleanCombo's label differs from its constant name.
 */
package ru.jaltavel.amc2023;

public enum TypeOfSys {
    DozBox(0,"DozBox"),
    Dominator(1,"Dominator"),
    SilverPro3(2,"SilverPro3"),
    SilverPro5(3,"SilverPro5"),
    SilverPro10(4,"SilverPro10"),
    SilverPro30(5,"SilverPro30"),
    AutoCleanCombo(6,"AutoClean-Combo");

    private int value;

    public int getValue() {
        return value;
    }

    public String getValueStr() {
        return label;
    }

    private String label="";

    TypeOfSys(int value, String label) {
        this.value = value;
        this.label = label;
    }

}
