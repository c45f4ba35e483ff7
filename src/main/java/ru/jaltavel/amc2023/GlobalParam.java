package ru.jaltavel.amc2023;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Static holder shared by all screens: the parameter table, the label lists, the pools, the
 * window codes, the request frames and the display formats.
 */
public class GlobalParam {

    /**
     * Indexes run 0..210; FormatOf fixes the display format of each.
     */
    private static final int PARAM_AMOUNT = 211;
    public static ParamItem[] param = new ParamItem[PARAM_AMOUNT];

    public static final String[] OnOffStr = {"ВЫКЛ", "ВКЛ"};
    public static final String[] LoadPool = {"НИЗКАЯ", "СРЕДНЯЯ", "ВЫСОКАЯ", "ОЧЕНЬ ВЫСОКАЯ"};
    public static final String[] LoadPoolShort = {"НИЗК.", "СРЕДН.", "ВЫСОК.", "ОЧ.ВЫС."};
    public static final String[] Language = {"РУССКИЙ", "ENGLISH"};
    public static final String[] DosMode = {"ВЫКЛ", "ВКЛ/ВЫКЛ", "ПРОПОРЦ."};
    public static final String[] DosPumpType = {"1.5", "3", "5", "10"};
    public static final String[] AssignPump = {"НЕ ИСП.", "pH", "Cl", "o2", "Floc", "Alg"};
    public static final String[] ForseMode = {"АВТО", "ВКЛ", "ВЫКЛ"};
    public static final String[] ForseMode_pH = {"АВТО", "ВКЛ", "ВЫКЛ"};
    public static final String[] ForseModeDouble = {"АВТО", "ВКЛ", "ВЫКЛ"};
    public static final String[] ListDolivMode = {"ПОПЛАВК.", "5 ЭЛЕКТР."};
    public static final String[] StrPositionKran = {"АВТО", "ФИЛЬТРАЦИЯ", "ОБР.ПРОМ.", "УПЛОТНЕНИЕ", "ЗАКРЫТО"};
    private static final String[] DayStr = {"ПН", "ВТ", "СР", "ЧТ", "ПТ", "СБ", "ВС"};

    // Window codes of the shared windows; each device activity sets its own in onCreate.
    public static int MENU_ALARMS_LOG = 12, MENU_SET_PASS_ADJ = 13, MENU_SET_PASS_SERVICE = 14,
            MENU_STAT_DOSING_PH = 16, MENU_STAT_DOSING_CL = 17, MENU_STAT_PARAM_PH = 18, MENU_STAT_PARAM_CL = 19,
            MENU_STAT_PARAM_RX = 20, MENU_STAT_PARAM_T = 21, MENU_STAT_24_PARAM_PH = 22, MENU_STAT_24_PARAM_CL = 23,
            MENU_STAT_24_PARAM_RX = 24, MENU_STAT_24_PARAM_T = 25, MENU_REMOTE_CONTROL = 26, MENU_WASH_CYCLE = 28,
            MENU_NOTIFICATION = 40, MENU_DET_AL_SENS_PH = 41, MENU_DET_AL_SENS_CL = 42, MENU_DET_AL_SENS_RX = 43,
            MENU_ADJ_FILTERING_CYCLE = 51, MENU_ADJ_FILTERING_DAYS = 52;

    public static ArrayList<PoolSettings> poolSettings = new ArrayList<>();
    public static ArrayList<BtnViewPool> btnViewPool = new ArrayList<>();
    /**
     * act_pool_mode is 1 for add and 0 for edit; pool_index_curr must index poolSettings wherever
     * a pool is read.
     */
    public static int pool_index_curr, pool_amount_curr, act_pool_mode, filt_cycle_type, filt_cycle_day_of_week;

    // StrFormat codes: 1 T, 2 Cl, 3 litres, 5 pH, 6 Rx, 8 two digits, 11 PIN are the callers';
    // the others are used only by the parameter table.
    private static final int F_INT = 0, F_DEC3 = 4, F_DAY = 7, F_HHMM = 9;

    private static String key = "PoolRelay";

    static { SetParamAllDefault(); }

    /** Resets the parameter table; the pool lists are left as they are. */
    public static void SetParamAllDefault() {
        // Every item is built again, so values, limits and states all return to zero. Only the
        // format carries over from the index.
        for (int i = 0; i < PARAM_AMOUNT; i++) param[i] = new ParamItem(FormatOf(i));
    }

    private static int FormatOf(int i) {
        // Any index not listed here prints as a plain integer (F_INT).
        if ((i >= 111 && i <= 124) || i == 171 || (i >= 202 && i <= 209)) return F_HHMM;
        if (i == 40 || i == 41 || (i >= 43 && i <= 45)) return 8;
        if (i == 42) return F_DAY;
        if (i == 155 || i == 156) return F_DEC3;
        switch (i) {
            case 8: case 9: case 46: case 47: case 51: case 56: case 57:
                return 5;
            case 2: case 3: case 48: case 49: case 58: case 59: case 150: case 152:
                return 2;
            case 0: case 1: case 4: case 5: case 10: case 11: case 14: case 16: case 18: case 19: case 20:
            case 22: case 25: case 26: case 27: case 52: case 62: case 63: case 149: case 151: case 159:
                return 1;
        }
        return (i >= 64 && i <= 71) ? 1 : F_INT;
    }

    public static void SetParamStateAllRCV() { SetParamStateAll(CodeState.STATE_RCV); }

    public static void SetParamStateAllYes() { SetParamStateAll(CodeState.STATE_YES); }

    public static void SetParamStateAllNo() { SetParamStateAll(CodeState.STATE_NO); }

    private static void SetParamStateAll(int state) {
        for (ParamItem p : param) p.SetState(state);
    }

    /** Read request for window code win: dev 04 00 win 00 02 CRC. */
    public static String GetParam(int dev, int win) {
        // The window code is sent big-endian with a fixed count of 2. Example: dev 1 and win 4
        // give 01 04 00 04 00 02, then the CRC.
        return Frame(new byte[]{(byte) dev, 0x04, (byte) (win >> 8), (byte) win, 0x00, 0x02, 0, 0});
    }

    /** Write of one register (low 16 bits of data): dev 10 AH AL 00 01 02 DH DL CRC. */
    public static String SetParam(int dev, int type, int addr, int data) {
        // Only the low 16 bits of addr and data reach the frame: addr 3205 gives 0C 85, and data
        // -1 gives FF FF.
        return Frame(new byte[]{(byte) dev, 0x10, (byte) (addr >> 8), (byte) addr, 0x00, 0x01, 0x02,
                (byte) (data >> 8), (byte) data, 0, 0});
    }

    /** Write of a 50-byte text field (25 registers), the bytes zero-padded: dev 10 AH AL 00 19 32 ... CRC. */
    public static String SetParamString(int dev, int type, int addr, byte[] data) {
        // The frame is 7 header bytes, 50 text bytes and 2 CRC bytes, 59 in all. A new array is
        // zeroed, so short text is padded with zeros and longer text is cut at 50.
        byte[] f = new byte[7 + 50 + 2];
        f[0] = (byte) dev; f[1] = 0x10; f[2] = (byte) (addr >> 8); f[3] = (byte) addr;
        f[4] = 0x00; f[5] = 0x19; f[6] = 0x32;
        System.arraycopy(data, 0, f, 7, Math.min(data.length, 50));
        return Frame(f);
    }

    // Fills the last two bytes with the CRC (low byte first) and wraps the hex text.
    private static String Frame(byte[] f) {
        // The CRC covers every byte but the last two, which are still zero here.
        int crc = MyCRC.Crc16(f, f.length - 2);
        f[f.length - 2] = (byte) crc;
        f[f.length - 1] = (byte) (crc >> 8);
        // This envelope is what SocketClient looks for in replies as well.
        return "*DATA_MB," + MyConvert.ByteToAscii(f, f.length) + "#";
    }

    /** A raw value as display text for the given code; an unknown code prints the integer. */
    public static String StrFormat(int val, int code) {
        switch (code) {
            // Tenths and hundredths: 253 with code 1 gives "25.3", and -5 with code 2 gives
            // "-0.05".
            case 1: case 5: return Dec(val, 10);
            case 2: return Dec(val, 100);
            case F_DEC3: return Dec(val, 1000);
            case 8: return String.format(Locale.ROOT, "%02d", val);
            case 11: return String.format(Locale.ROOT, "%04d", val);
            case F_DAY: return StrFormatGetDay(val);
            // Minutes of the day: 615 gives "10:15".
            case F_HHMM: return String.format(Locale.ROOT, "%02d:%02d", val / 60, val % 60);
            default: return Integer.toString(val);
        }
    }

    // The dashes shown for a value of this code while there is no data.
    static String StrPlaceholder(int code) {
        switch (code) {
            case 1: case 5: return "--.-";
            case 2: return "-.--";
            case F_DEC3: return "-.---";
            case 8: case F_DAY: return "--";
            case F_HHMM: return "--:--";
            default: return "---";
        }
    }

    private static String Dec(int val, int div) {
        int a = Math.abs(val);
        // The sign is written apart from the digits, so -5/10 prints "-0.5". Adding div pads the
        // fraction: 5 % 100 + 100 = 105, which prints "05".
        return (val < 0 ? "-" : "") + a / div + "." + Integer.toString(a % div + div).substring(1);
    }

    public static String StrFormatGetTime(int v) { return StrFormat(v, 8); }

    /** Weekday 1..7 as "ПН".."ВС"; any other number is printed as it is. */
    public static String StrFormatGetDay(int day) {
        return (day >= 1 && day <= 7) ? DayStr[day - 1] : Integer.toString(day);
    }

    /**
     * Puts back the key the class starts with.
     */
    public static void MySetKey() { key = "PoolRelay"; }

    /** Shifts each printable ASCII char by the key char at its position (mod 95); others pass unchanged. */
    public static String MyEncrypt(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0x20 && c <= 0x7E)
                c = (char) (0x20 + ((c - 0x20) + (key.charAt(i % key.length()) - 0x20)) % 95);
            sb.append(c);
        }
        return sb.toString();
    }
}
