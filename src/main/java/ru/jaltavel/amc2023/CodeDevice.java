/*
 * Integer codes for device kinds, kept as constants, plus DEV_CURRENT, a static field shared
 * across the app that holds the selected code and starts at 0, a value none of the listed
 * constants use.
 */
package ru.jaltavel.amc2023;

public class CodeDevice {
        public final static int   DEV_AUTO_CLEAN_COMBO = 11;
        public final static int   DEV_DOZBOX = 30;
        public final static int   DEV_DOMINATOR = 31;
        public final static int    DEV_SILVERPRO3 = 32;
        public final static int    DEV_SILVERPRO5 = 33;
        public final static int    DEV_SILVERPRO10 = 34;
        public final static int   DEV_SILVERPRO30 = 35;
        public final static int   DEV_JUNIORPRO = 36;
        public final static int   DEV_JUNIOR = 37;
        public final static int   DEV_SPBL = 38;
        public final static int   DEV_SOFTSTART_3PH = 40;
        public final static int   DEV_SPB_MAIN = 41;
        public static int DEV_CURRENT = 0;
}
