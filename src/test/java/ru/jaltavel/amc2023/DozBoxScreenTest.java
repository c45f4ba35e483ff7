package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DozBoxScreenTest {
    private DeviceTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new DeviceTestSupport();
        DeviceTestSupport.pool("Дача", 0);
    }

    @After
    public void tearDown() {
        t.close();
    }

    @Test
    public void opensOnEsc_withPoolHeader_linkIconAndRows() throws Exception {
        long t0 = System.currentTimeMillis();
        t.launch(ActivityDozBoxMain.class);
        assertTrue(t.shows("Дача"));
        assertTrue(t.shows("DozBox"));
        DeviceTestSupport.await("ESC rows", 10000, () -> t.shows("РАБОТА"));
        System.out.println("link after " + (System.currentTimeMillis() - t0));
        DeviceTestSupport.await("icon", 3000, () -> t.background("IV_DozBoxWork_StateConnect") == R.drawable.is_connect);
        assertTrue(t.shows("НАСТРОЙКИ"));
    }
}
