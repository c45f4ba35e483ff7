package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.SmsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubs.RelayStation;

/** The SilverPro30 screen (pool type 5, device 0x23 = 35) against the stand-in, as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class SilverPro30ScreenTest {
    private static final int DEV = 35;
    private static final String PHONE = "+79001234567";
    private DeviceTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new DeviceTestSupport();
        GlobalParam.SetParamAllDefault(); // as the pool list does on opening
        DeviceTestSupport.pool("Бассейн 30", 5);
        GlobalParam.poolSettings.get(0).SetPhoneNum(PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        sms().clearLastSentTextMessageParams();
    }

    @After
    public void tearDown() {
        t.close();
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /** Opens the screen and waits for the stand-in's 156-byte reply to be taken (values shown). */
    private void open() throws Exception {
        t.launch(ActivitySilverPro30Main.class);
        DeviceTestSupport.await("the reply", 10000, () -> "НИЗКАЯ".equals(t.text("TV_SilverPro30_Load")));
    }

    private void assertWrite(int address, int value) throws Exception {
        RelayStation.Write w = t.awaitWrite(address);
        assertEquals(DEV, w.device);
        assertEquals(value, w.value);
    }

    @Test
    public void opensWithPoolHeaderAndLink_serverModeSendsNoSms() throws Exception {
        open();
        assertEquals("Бассейн 30", t.text("TV_SilverPro30_TopNamePool"));
        assertEquals("SilverPro30", t.text("TV_SilverPro30_TopTypePool"));
        DeviceTestSupport.await("the link icon", 3000,
                () -> t.background("IV_SilverPro30_StateConnect") == R.drawable.is_connect);
        assertNull(sms().getLastSentTextMessageParams());
    }

    @Test
    public void smsModeSendsRequestToPoolPhone() throws Exception {
        GlobalParam.poolSettings.get(0).SetMode(0);
        t.launch(ActivitySilverPro30Main.class);
        ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
        assertEquals(PHONE, sent.getDestinationAddress());
        assertEquals("1-12345-30", sent.getText());
    }

    @Test
    public void setpointsAndLoadChangedInDialogsReachStation() throws Exception {
        // Nothing in the app gives these setpoints limits (the screen's parser decodes no value and
        // the pool list resets the table), so the test sets them as a device would report them.
        GlobalParam.param[1].SetValMin(50);
        GlobalParam.param[1].SetValMax(400);
        GlobalParam.param[1].SetVal(280);
        GlobalParam.param[9].SetValMin(65);
        GlobalParam.param[9].SetValMax(85);
        GlobalParam.param[9].SetVal(72);
        open();

        t.tap("IB_SilverPro30_Edit_T");
        assertTrue("the dialog's bar shows", t.shows("seekBar"));
        t.tap("btn_plus");
        assertEquals("28.1", t.text("TV_dlg_set_val"));
        t.tap("button_confirm");
        assertWrite(790, 281);

        t.tap("IB_SilverPro30_Edit_pH");
        t.tap("btn_minus");
        t.tap("button_confirm");
        assertWrite(20, 71);

        t.tap("Нагрузка:");
        t.tap("   ВЫСОКАЯ");
        t.tap("button_confirm");
        assertWrite(3250, 2);
    }

    @Test
    public void backRecordsVisitAndReturnsToPoolList() throws Exception {
        open();
        t.tap("IB_SilverPro30__Back");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMainWin.class.getName(), next.getComponent().getClassName());
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date()),
                GlobalParam.poolSettings.get(0).GetLastDate());
    }
}
