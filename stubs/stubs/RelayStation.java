package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.jaltavel.amc2023.SocketClient;

/**
 * STAND-IN for two hosts this machine lacks: the relay server the app logs in to and the pool
 * controller ("station") behind it. Not part of the app. It does their side of the protocol:
 * <ul>
 * <li>each line from the app is undone from GlobalParam.MyEncrypt (key "PoolRelay");</li>
 * <li>"*AUTH,SN,PW#" is answered "*AUTH,OK#" or, when SN/PW differ from the configured ones,
 * "*AUTH,ERR#" (no SN/PW configured: any login is accepted);</li>
 * <li>"*DATA_MB,hex#" frames are checked for CRC-16/MODBUS (low byte first); a read
 * ({@code dev 03|04 code(2) count(2) crc}) is answered with a frame of the length the table
 * stubs/requests.csv gives for (dev, code): dev, fc, len-5, clock in bytes 3..9, payload from the
 * store, CRC; a write (FC 0x10) with the 8-byte echo {@code dev 10 b2 b3 b4 b5 crc};</li>
 * <li>one line is printed per decoded read (device, request code) and per decoded write (device,
 * address, value); writes are also kept for tests ({@link #writes()}).</li>
 * </ul>
 * Run: {@code java -cp target/test-classes stubs.RelayStation [port] [--login SN PW] [--store FILE]};
 * a store file holds lines "device code offset byte..." (frame offsets, decimal).
 */
public class RelayStation {
    public static final String KEY = "PoolRelay";

    /** One decoded write; text is set for a 50-byte string write (value is then 0). */
    public static final class Write {
        public final int device, address, value;
        public final String text;

        Write(int device, int address, int value, String text) {
            this.device = device;
            this.address = address;
            this.value = value;
            this.text = text;
        }

        @Override
        public String toString() {
            return "write dev " + device + " addr " + address + (text != null ? " text \"" + text + "\"" : " value " + value);
        }
    }

    private final String sn, pw;
    private final Map<Integer, byte[]> store = new HashMap<>();
    private final List<Write> writes = Collections.synchronizedList(new ArrayList<>());
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean stationOnline = true;
    private ServerSocket server;
    private Thread acceptThread;

    /** sn, pw: the login it accepts; null accepts any. */
    public RelayStation(String sn, String pw) throws IOException {
        this.sn = sn;
        this.pw = pw;
        File table = new File(System.getProperty("stubs.table", "stubs/requests.csv"));
        for (String line : Files.readAllLines(table.toPath())) {
            String[] f = line.split(",", -1);
            if (line.startsWith("#") || !f[0].matches("\\d+")) continue;
            byte[] frame = new byte[Integer.parseInt(f[2])];
            if (f.length > 3) {
                for (String kv : f[3].trim().split(" ")) {
                    if (kv.isEmpty()) continue;
                    String[] p = kv.split("=");
                    frame[Integer.parseInt(p[0])] = (byte) Integer.parseInt(p[1]);
                }
            }
            store.put(key(Integer.parseInt(f[0]), Integer.parseInt(f[1])), frame);
        }
    }

    private static int key(int device, int code) {
        return device << 16 | code;
    }

    /** Starts listening on 127.0.0.1:port (0 = a free port); returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        acceptThread = new Thread(this::acceptLoop, "relay-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        System.out.println("relay+station stand-in on 127.0.0.1:" + server.getLocalPort());
        return server.getLocalPort();
    }

    /** Closes the port and every connection; the port is free again on return. */
    public void stop() {
        try {
            server.close();
            acceptThread.join(2000);
        } catch (IOException | InterruptedException ignored) {
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    /** Sets reply bytes of read (device, code) from frame offset on (3..9 are the clock, the last two the CRC). */
    public void set(int device, int code, int offset, int... bytes) {
        byte[] frame = store.get(key(device, code));
        synchronized (frame) {
            for (int i = 0; i < bytes.length; i++) frame[offset + i] = (byte) bytes[i];
        }
    }

    /** false: the relay still answers logins but the station answers no frame. */
    public void setStationOnline(boolean online) {
        stationOnline = online;
    }

    /** The writes decoded so far, oldest first. */
    public List<Write> writes() {
        synchronized (writes) {
            return new ArrayList<>(writes);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "relay-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        boolean login = false, told = false;
        try (Socket sock = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = sock.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                String msg = decrypt(line);
                if (msg.startsWith("*AUTH,") && msg.endsWith("#")) {
                    String[] f = msg.substring(6, msg.length() - 1).split(",", -1);
                    boolean ok = f.length == 2 && (sn == null || sn.equals(f[0])) && (pw == null || pw.equals(f[1]));
                    if (!told || ok != login) System.out.println("login SN " + f[0] + (ok ? " accepted" : " refused"));
                    login = ok;
                    told = true;
                    out.write((ok ? "*AUTH,OK#\n" : "*AUTH,ERR#\n").getBytes(StandardCharsets.US_ASCII));
                } else if (msg.startsWith("*DATA_MB,") && msg.endsWith("#") && login) {
                    byte[] reply = station(hexToBytes(msg.substring(9, msg.length() - 1)));
                    if (reply != null) out.write(("*DATA_MB," + bytesToHex(reply) + "#\n").getBytes(StandardCharsets.US_ASCII));
                } else {
                    System.out.println("ignored: " + msg);
                }
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // connection closed
        } finally {
            clients.remove(s);
        }
    }

    /** The station: decodes one frame and returns its reply, or null for none. */
    private byte[] station(byte[] rx) {
        int n = rx.length;
        if (n < 8 || crc16(rx, n - 2) != ((rx[n - 2] & 0xFF) | (rx[n - 1] & 0xFF) << 8)) {
            System.out.println("dropped (CRC or length): " + bytesToHex(rx));
            return null;
        }
        if (!stationOnline) return null;
        int dev = rx[0] & 0xFF, fc = rx[1] & 0xFF, w2 = u16(rx, 2);
        if (fc == 3 || fc == 4) {
            byte[] frame = store.get(key(dev, w2));
            System.out.println("read dev " + dev + " code " + w2 + (frame == null ? " (not in table, no answer)" : ""));
            if (frame == null) return null;
            byte[] tx;
            synchronized (frame) {
                tx = frame.clone();
            }
            LocalDateTime now = LocalDateTime.now();
            int[] head = {dev, fc, tx.length - 5, now.getSecond(), now.getMinute(), now.getHour(),
                    now.getDayOfWeek().getValue(), now.getDayOfMonth(), now.getMonthValue(), now.getYear() - 2000};
            for (int i = 0; i < head.length; i++) tx[i] = (byte) head[i];
            return withCrc(tx);
        }
        if (fc != 0x10) {
            System.out.println("dropped (function " + fc + "): " + bytesToHex(rx));
            return null;
        }
        int regs = u16(rx, 4), count = rx[6] & 0xFF;
        if (w2 == 0 && regs == 6 && count == 0 && n == 33) {
            // clock write of the service windows: six (address, value) pairs in the data
            for (int i = 7; i < 31; i += 4) logWrite(new Write(dev, u16(rx, i), u16(rx, i + 2), null));
        } else if (count == 2 && n == 11) {
            logWrite(new Write(dev, w2, u16(rx, 7), null));
        } else if (count == 50 && n == 59) {
            int end = 7;
            while (end < 57 && rx[end] != 0) end++;
            logWrite(new Write(dev, w2, 0, new String(rx, 7, end - 7, StandardCharsets.ISO_8859_1)));
        } else {
            System.out.println("dropped (write layout): " + bytesToHex(rx));
            return null;
        }
        byte[] ack = new byte[8];
        System.arraycopy(rx, 0, ack, 0, 6);
        return withCrc(ack);
    }

    private void logWrite(Write w) {
        writes.add(w);
        System.out.println(w);
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
    }

    private static byte[] withCrc(byte[] b) {
        int crc = crc16(b, b.length - 2);
        b[b.length - 2] = (byte) crc;
        b[b.length - 1] = (byte) (crc >> 8);
        return b;
    }

    /** CRC-16/MODBUS: init 0xFFFF, reflected polynomial 0xA001. */
    static int crc16(byte[] b, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return crc;
    }

    /** Undoes GlobalParam.MyEncrypt: printable ASCII shifted back by the key, other chars as they are. */
    static String decrypt(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0x20 && c <= 0x7E) {
                c = (char) (0x20 + ((c - 0x20) - (KEY.charAt(i % KEY.length()) - 0x20) + 95) % 95);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String bytesToHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = SocketClient.DEFAULT_PORT;
        String sn = null, pw = null, storeFile = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--login")) {
                sn = args[++i];
                pw = args[++i];
            } else if (args[i].equals("--store")) {
                storeFile = args[++i];
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        RelayStation rs = new RelayStation(sn, pw);
        if (storeFile != null) {
            for (String line : Files.readAllLines(new File(storeFile).toPath())) {
                String[] f = line.trim().split("\\s+");
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                int[] bytes = new int[f.length - 3];
                for (int i = 0; i < bytes.length; i++) bytes[i] = Integer.parseInt(f[i + 3]);
                rs.set(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), bytes);
            }
        }
        rs.start(port);
        rs.acceptThread.join(); // serve until killed
    }
}
