package ru.jaltavel.amc2023;

/**
 * Conversions between the station's byte frames and the app's values. Frames travel as ASCII
 * hex, two upper-case digits per byte; 16-bit values are big-endian (hi, lo).
 */
public class MyConvert {

    /** Hex text to bytes ("0B10" -> {0x0B, 0x10}); a non-hex digit reads as 0, so the CRC check fails. */
    public static byte[] AsciiToByte(String s) {
        // With an odd length the last digit is dropped.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
            b[i] = (byte) ((hi < 0 ? 0 : hi) << 4 | (lo < 0 ? 0 : lo));
        }
        return b;
    }

    /** The first len bytes as hex text, 0xFF -> "FF". */
    public static String ByteToAscii(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(String.format("%02X", b[i] & 0xFF));
        return sb.toString();
    }

    public static int ConvByteToInt(byte hi, byte lo) {
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }

    public static int ConvByteToSignInt(byte hi, byte lo) {
        // The short cast sign-extends: FF FF gives -1 and 80 00 gives -32768.
        return (short) ConvByteToInt(hi, lo);
    }

    /** Decimal, two digits at least: 5 -> "05". */
    public static String ConvByteToStr(byte b) {
        // Examples: 5 gives "05" and 12 gives "12".
        return b < 10 ? "0" + b : Integer.toString(b);
    }

    /** Zero-terminated ASCII text. */
    public static String ConvBytesToStr(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) n++;
        return new String(b, 0, n, java.nio.charset.StandardCharsets.US_ASCII);
    }

    public static byte[] ConvStrToBytes(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** Four bytes, one digit value (0..9) each, to the PIN text: 1,2,3,4 -> "1234". */
    public static String ConvInPassword(byte a, byte b, byte c, byte d) {
        // Each byte is appended as a decimal number, so a value above 9 makes the text longer than
        // four characters.
        return "" + a + b + c + d;
    }

    /** The station's 16-bit float (IEEE 754 half precision) rounded to a whole number. */
    public static int ConvMyFloatToDWord(int raw16) {
        // Math.round rounds halves up: 12.5 gives 13.
        return Math.round(HalfToFloat(raw16));
    }

    /** The same 16-bit float in tenths (12.5 -> 125). */
    public static int ConvMyFloatToDWordAccuracy(int raw16) {
        // Tenths, rounded: 0x4A40 is 12.5, which gives 125.
        return Math.round(HalfToFloat(raw16) * 10);
    }

    private static float HalfToFloat(int raw16) {
        int exp = (raw16 >> 10) & 0x1F, mant = raw16 & 0x3FF;
        // Exponent 0 is subnormal, mant × 2^-24. Otherwise the value is (1024 + mant) ×
        // 2^(exp-25). Example: 0x4A40 has exp 18 and mant 576, so 1600 × 2^-7 = 12.5.
        float f = exp == 0 ? Math.scalb((float) mant, -24) : Math.scalb((float) (mant | 0x400), exp - 25);
        return (raw16 & 0x8000) != 0 ? -f : f;
    }
}
