/*
 * Tests ActivitySilverPro30Main for pool type 5 through DeviceTestSupport. setUp gives pool 0 a
 * phone number, grants SEND_SMS, and clears the shadow SMS record, so each test sees only the
 * messages its own screen sends. Tests in server mode wait for the reply's values to show, then
 * check the header, the link, the dialog edits and the writes they produce. One test switches the
 * pool to mode 0 and checks the SMS request's destination and text.
 */
package ru.jaltavel.amc2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** The SilverPro30 screen (pool type 5, device 0x23 = 35) against the stand-in, as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class SilverPro30ScreenTest {
    /**
     * Set on pool 0 in setUp and compared with the SMS destination in the SMS-mode test.
     */
    private static final String PHONE = "+79001234567";
    @Rule
    public final DeviceTestSupport t = new DeviceTestSupport(35, "Бассейн 30", 5);

    @Before
    public void setUp() {
        // Pool 0 already exists here because JUnit rules run around @Before, so the
        // DeviceTestSupport rule has created it.
        GlobalParam.poolSettings.get(0).SetPhoneNum(PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // After clearing, a null record in the server-mode test proves that this screen sent no
        // SMS.
        sms().clearLastSentTextMessageParams();
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /** Opens the screen and waits for the stand-in's 156-byte reply to be taken (values shown). */
    private void open() throws Exception {
        t.launch(ActivitySilverPro30Main.class);
        // "НИЗКАЯ" in the load field is the sign that the reply has been taken and its values
        // shown.
        DeviceTestSupport.await("the reply", 10000, () -> "НИЗКАЯ".equals(t.text("TV_SilverPro30_Load")));
    }

    @Test
    public void opensWithPoolHeaderAndLink_serverModeSendsNoSms() throws Exception {
        open();
        assertEquals("Бассейн 30", t.text("TV_SilverPro30_TopNamePool"));
        assertEquals("SilverPro30", t.text("TV_SilverPro30_TopTypePool"));
        t.awaitLink("IV_SilverPro30_StateConnect");
        assertNull(sms().getLastSentTextMessageParams());
    }

    @Test
    public void smsModeSendsRequestToPoolPhone() throws Exception {
        // The mode is switched before launch, so the screen starts in SMS mode and sends its
        // request on opening.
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
        // Values are in tenths: 280 = 28.0 steps to 281, written to 790, and pH 72 = 7.2 steps
        // down to 71, written to 20.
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
        t.assertWrite(790, 281);

        t.tap("IB_SilverPro30_Edit_pH");
        t.tap("btn_minus");
        t.tap("button_confirm");
        t.assertWrite(20, 71);

        // Choosing ВЫСОКАЯ writes 2 to 3250.
        t.choose("Нагрузка:", "ВЫСОКАЯ");
        t.assertWrite(3250, 2);
    }

    @Test
    public void backRecordsVisitAndReturnsToPoolList() throws Exception {
        open();
        t.tap("IB_SilverPro30__Back");
        t.assertPoolListWithVisitRecorded();
    }
}
