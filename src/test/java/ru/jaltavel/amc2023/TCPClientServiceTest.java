package ru.jaltavel.amc2023;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.RelayStation;

/**
 * The controller link as a device screen uses it: TCPClientService bound through a ServiceConnection,
 * a screen callback that queues its window's read when asked and checks each reply as the windows'
 * parsers do, against the relay/station stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TCPClientServiceTest {
    // DozBox ESC window: device 30, request code 1, reply of 28 bytes
    private static final int DEV = 30, CODE = 1, LEN = 28;

    private RelayStation station;
    private int port;
    private TCPClientService service;
    private final List<Integer> icons = new CopyOnWriteArrayList<>();
    private final List<byte[]> replies = new ArrayList<>();
    private final AtomicInteger finishes = new AtomicInteger();

    // what a screen's visible window does with the service's callbacks
    private final TCPClientService.InterfaceTCPClientServ screen = new TCPClientService.InterfaceTCPClientServ() {
        public void cb_IsConn() {}

        public void cb_Finish() {
            finishes.incrementAndGet();
        }

        public void cb_SendMainFrame() {
            if (service.isConnected()) service.ResendsetDataToQueue(GlobalParam.GetParam(DEV, CODE), 3, 20, 5, LEN);
        }

        public void cb_IconState(int arg) {
            icons.add(arg);
        }

        public void cb_SendToParse(String s, int len_wait) {
            byte[] rx = MyConvert.AsciiToByte(s);
            int crc = MyCRC.Crc16(rx, rx.length - 2);
            if (rx[rx.length - 2] == (byte) crc && rx[rx.length - 1] == (byte) (crc >> 8) && rx.length == len_wait) {
                service.SetClientIsConnectedToStation();
                replies.add(rx);
                service.setConfirm();
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        station = new RelayStation("SN1", "PW1");
        port = station.start(0);
        System.setProperty("relay.host", "127.0.0.1");
        System.setProperty("relay.port", Integer.toString(port));
        GlobalParam.poolSettings.clear();
        GlobalParam.poolSettings.add(new PoolSettings());
        GlobalParam.pool_index_curr = 0;
        GlobalParam.poolSettings.get(0).SetSN("SN1");
        GlobalParam.poolSettings.get(0).SetPW("PW1");
    }

    @After
    public void tearDown() {
        if (service != null) service.CloseTCPClient();
        station.stop();
    }

    private void bindAsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        TCPClientService created = Robolectric.buildService(TCPClientService.class).create().get();
        Intent intent = new Intent(app, TCPClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPClientService.class), created.onBind(intent));
        app.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((TCPClientService.LocalBinder) binder).getService();
                service.SetInterfaceCB(screen);
                service.OpenTCPClient();
            }

            public void onServiceDisconnected(ComponentName name) {}
        }, Context.BIND_AUTO_CREATE);
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper (where replies are parsed) until cond holds; fails after timeoutMs. */
    private void await(String what, long timeoutMs, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void connectsAndLogsIn_iconGoesToServerThenStation() throws Exception {
        bindAsScreen();
        await("icon 2", 10000, () -> icons.contains(2));
        assertTrue(icons.indexOf(1) >= 0 && icons.indexOf(1) < icons.indexOf(2));
    }

    @Test
    public void wrongPassword_neverLogsIn() throws Exception {
        GlobalParam.poolSettings.get(0).SetPW("PW2");
        bindAsScreen();
        // OpenTCPClient's icon, then the 2 s ticks that send the login and would see its answer
        await("three icon reports", 7000, () -> icons.size() >= 3);
        assertTrue(service.isConnected());
        assertFalse(icons.contains(1) || icons.contains(2));
        assertTrue(replies.isEmpty());
    }

    @Test
    public void queuedRead_comesBackWithAwaitedLengthAndValidCrc() throws Exception {
        station.set(DEV, CODE, 16, 1, 2, 3, 4);
        bindAsScreen();
        await("a reply", 10000, () -> !replies.isEmpty());
        byte[] rx = replies.get(0);
        assertEquals(LEN, rx.length);
        assertEquals(DEV, rx[0]);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Arrays.copyOfRange(rx, 16, 20));
    }

    @Test
    public void write_isAcknowledgedAndLoggedByStation() throws Exception {
        bindAsScreen();
        await("a reply", 10000, () -> !replies.isEmpty());
        service.ResendsetDataToQueue(GlobalParam.SetParam(DEV, 0, 3530, 1), 5, 20, 5, 8);
        await("the acknowledgement", 5000, () -> replies.stream().anyMatch(r -> r.length == 8));
        RelayStation.Write w = station.writes().get(0);
        assertEquals(Arrays.asList(DEV, 3530, 1), Arrays.asList(w.device, w.address, w.value));
    }

    @Test
    public void noAnswer_afterResendsReachesFinish() throws Exception {
        station.setStationOnline(false);
        bindAsScreen();
        // login ~2 s, first send ~4 s, two resends 2 s apart, then cb_NotAnswer
        await("cb_Finish", 14000, () -> finishes.get() > 0);
        assertTrue(replies.isEmpty());
        assertFalse(service.GetClientIsConnectedToStation());
    }

    @Test
    public void standInRestarted_serviceReconnectsByItself() throws Exception {
        bindAsScreen();
        await("a reply", 10000, () -> !replies.isEmpty());
        station.stop();
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        replies.clear();
        station = new RelayStation("SN1", "PW1");
        station.start(port);
        // the service's 10 s watchdog drops the dead client, then reconnects and logs in again
        await("a reply after the restart", 25000, () -> !replies.isEmpty());
    }
}
