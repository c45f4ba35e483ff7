package ru.jaltavel.amc2023;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * TCP link to the relay server. One text message per line; the server answers each
 * authorization line with "*AUTH,OK#" or "*AUTH,ERR#" and sends data as "*DATA_MB,<hex>#".
 * run() blocks for the connection's life on the caller's thread and holds no lock.
 */
public class SocketClient {
    public static final int DEFAULT_PORT = 7700;
    // 100 ms ticks of mLoginCntInc without a server answer before the login lapses
    private static final int LOGIN_TIMEOUT = 50;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final String host;
    private final OnMessageReceived mMessageListener;
    /**
     * One Socket per client. A closed Socket cannot connect again, so every new connection needs a
     * new SocketClient.
     */
    private final Socket socket = new Socket();
    private volatile OutputStream out;
    private volatile boolean mRun = false;
    private volatile boolean mLogin = false;
    private volatile int mLoginCnt = 0;

    public interface OnMessageReceived {
        void onConnected();

        // one whole reply frame, bare hex without the envelope
        void messageReceived(String message);
    }

    public SocketClient(String host, OnMessageReceived listener) {
        this.host = host;
        mMessageListener = listener;
    }

    public void run() {
        try {
            // The system property relay.port overrides DEFAULT_PORT.
            socket.connect(new InetSocketAddress(host, Integer.getInteger("relay.port", DEFAULT_PORT)), CONNECT_TIMEOUT_MS);
            // out is set before onConnected, so the listener can send the authorization line at
            // once.
            out = socket.getOutputStream();
            mRun = true;
            mMessageListener.onConnected();
            InputStream in = new BufferedInputStream(socket.getInputStream());
            StringBuilder line = new StringBuilder();
            int c;
            while (mRun && (c = in.read()) != -1) {
                // '#' also ends a message and is dropped with it. The newline after '#' then
                // yields an empty line, which onLine ignores.
                if (c == '\n' || c == '\r' || c == '#') {
                    onLine(line.toString().trim());
                    line.setLength(0);
                } else {
                    // Each byte becomes one char, so only single-byte text reads correctly.
                    line.append((char) c);
                }
            }
        } catch (IOException e) {
            // connection refused, lost or closed by stopClient
        } finally {
            // The flags are cleared and the socket closed however the loop ends.
            stopClient();
        }
    }

    private void onLine(String s) {
        if (s.startsWith("*AUTH,")) {
            // The '#' is already stripped. Any AUTH reply but OK clears the login, and either
            // reply restarts the timeout count.
            mLogin = s.equals("*AUTH,OK");
            mLoginCnt = 0;
        } else if (s.startsWith("*DATA_MB,")) {
            // Nine characters: "*DATA_MB," is removed and the hex is passed on.
            mMessageListener.messageReceived(s.substring(9));
        }
    }

    public boolean isConnected() {
        // Socket.isConnected stays true after close, hence the isClosed check.
        return socket.isConnected() && !socket.isClosed();
    }

    public boolean isRunning() {
        return mRun;
    }

    public boolean isLogin() {
        return mLogin;
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public void sendMessage(String message) {
        OutputStream o = out;
        if (o == null) return;
        try {
            o.write((message + "\n").getBytes(StandardCharsets.US_ASCII));
            o.flush();
        } catch (IOException e) {
            // Closing here also ends the blocking read in run().
            stopClient();
        }
    }

    public void stopClient() {
        mRun = false;
        mLogin = false;
        try {
            // close from another thread unblocks in.read() in run().
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public String getAuthorizationString() {
        // The current pool must exist at pool_index_curr.
        PoolSettings pool = GlobalParam.poolSettings.get(GlobalParam.pool_index_curr);
        return "*AUTH," + pool.GetSN() + "," + pool.GetPW() + "#";
    }

    public void mLoginCntInc() {
        // The count runs only while logged in. On the 51st call (about 5.1 s at 100 ms) the login
        // lapses, unless an AUTH reply reset the count first.
        if (mLogin && ++mLoginCnt > LOGIN_TIMEOUT) mLogin = false;
    }
}
