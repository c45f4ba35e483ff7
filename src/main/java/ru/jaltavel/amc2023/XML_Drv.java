/*
 * Declares an empty class with only a no-argument constructor.
 */
package ru.jaltavel.amc2023;

public class XML_Drv {

    public XML_Drv() {

    }
}
