/*
 * Checks frame building, CRC, the link cipher, the parameter reset and value conversions without
 * an Android screen. Payload strips the *DATA_MB, prefix and the trailing # and turns the hex text
 * into bytes. AssertCrc checks that the last two bytes hold the CRC of the rest, low byte first.
 */
package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class GlobalParamTest {

    private static byte[] Payload(String mess) {
        return MyConvert.AsciiToByte(mess.substring("*DATA_MB,".length(), mess.length() - 1));
    }

    private static void AssertCrc(byte[] f) {
        int crc = MyCRC.Crc16(f, f.length - 2);
        assertEquals((byte) crc, f[f.length - 2]);
        assertEquals((byte) (crc >> 8), f[f.length - 1]);
    }

    @Test
    public void crc16IsModbus() {
        // 0x4B37 is the standard CRC-16/MODBUS check value for the ASCII digits 1 to 9.
        assertEquals(0x4B37, MyCRC.Crc16("123456789".getBytes(StandardCharsets.US_ASCII), 9));
    }

    @Test
    public void readAndWriteFramesHaveTheFixedLayout() {
        // Same bytes as the hand-built read and write frames of the SilverPro30 screen.
        assertEquals("*DATA_MB,230415180002F342#", GlobalParam.GetParam(0x23, 0x1518));
        // Device 11 becomes 0B, address 790 becomes 0316 and the value 275 becomes 0113, followed
        // by the CRC.
        assertEquals("*DATA_MB,0B1003160001020113A95B#", GlobalParam.SetParam(11, 0, 790, 275));

        // -5 keeps its low 16 bits, 0xFFFB, in the data bytes at indexes 7 and 8.
        byte[] f = Payload(GlobalParam.SetParam(30, 0, 3205, -5));   // negative data: low 16 bits
        assertEquals((byte) 0xFF, f[7]);
        assertEquals((byte) 0xFB, f[8]);
        AssertCrc(f);
    }

    @Test
    public void stringWriteIsZeroPaddedTo50Bytes() {
        byte[] f = Payload(GlobalParam.SetParamString(33, 1, 3757, MyConvert.ConvStrToBytes("a@b.ru")));
        // 7 header bytes, 50 data bytes and 2 CRC bytes make 59; 0x19 is 25 registers and 0x32 is
        // 50 bytes.
        assertEquals(59, f.length);
        assertEquals(0x19, f[5]);
        assertEquals(0x32, f[6]);
        assertEquals("a@b.ru", MyConvert.ConvBytesToStr(java.util.Arrays.copyOfRange(f, 7, 57)));
        // The last byte before the CRC is zero, so a short text is zero-filled.
        assertEquals(0, f[56]);
        AssertCrc(f);
    }

    @Test
    public void encryptIsKeyedAndReversible() {
        GlobalParam.MySetKey();
        String plain = "*AUTH,SN-1,pw#\n";
        String enc = GlobalParam.MyEncrypt(plain);
        assertNotEquals(plain, enc);
        assertEquals('\n', enc.charAt(enc.length() - 1));
        String key = "PoolRelay";
        StringBuilder dec = new StringBuilder();
        for (int i = 0; i < enc.length(); i++) {
            char c = enc.charAt(i);
            // Undoes a shift of each printable ASCII character by its key character, modulo the 95
            // printable codes; other characters, such as the newline, pass through unchanged.
            dec.append(c >= 0x20 && c <= 0x7E
                    ? (char) (0x20 + ((c - 0x20) - (key.charAt(i % key.length()) - 0x20) + 95) % 95) : c);
        }
        assertEquals(plain, dec.toString());
    }

    @Test
    public void defaultResetKeepsThePools() {
        PoolSettings pool = new PoolSettings();
        GlobalParam.poolSettings.add(pool);
        GlobalParam.param[1].SetVal(250);
        GlobalParam.SetParamStateAllYes();
        GlobalParam.SetParamAllDefault();
        assertEquals(pool, GlobalParam.poolSettings.get(GlobalParam.poolSettings.size() - 1));
        assertEquals(0, GlobalParam.param[1].GetVal());
        assertEquals(0, GlobalParam.param[1].GetState());
        // The pool list is static and shared across tests, so the added pool is removed again.
        GlobalParam.poolSettings.remove(pool);
    }

    @Test
    public void valueTextKeepsSignAndShowsDashesWithoutData() {
        GlobalParam.SetParamAllDefault();
        GlobalParam.param[51].SetVal(-5);            // pH correction, tenths
        assertEquals("--.-", GlobalParam.param[51].GetValStr());
        GlobalParam.param[51].SetState(CodeState.STATE_YES);
        assertEquals("-0.5", GlobalParam.param[51].GetValStr());
    }

    @Test
    public void passwordAndHalfFloatConversions() {
        assertEquals("0907", MyConvert.ConvInPassword((byte) 0, (byte) 9, (byte) 0, (byte) 7));
        // 0x4A40 is 12.5 as a half-precision float; the whole-number form gives 13 and the tenths
        // form gives 125.
        assertEquals(13, MyConvert.ConvMyFloatToDWord(0x4A40));           // 12.5
        assertEquals(125, MyConvert.ConvMyFloatToDWordAccuracy(0x4A40));
    }
}
