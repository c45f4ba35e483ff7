package ru.jaltavel.amc2023;

/**
 * CRC-16/MODBUS (init 0xFFFF, reflected polynomial 0xA001, no final XOR); the frame carries it
 * low byte first.
 */
public class MyCRC {
    public static int Crc16(byte[] buf, int len) {
        int crc = 0xFFFF;
        // A len larger than buf is clamped to buf's length. A len of zero or below gives 0xFFFF.
        for (int i = 0; i < Math.min(len, buf.length); i++) {
            crc ^= buf[i] & 0xFF;
            for (int j = 0; j < 8; j++)
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
        }
        return crc;
    }
}
