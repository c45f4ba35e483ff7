package ru.jaltavel.amc2023;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

/**
 * Sends a request text to the station's phone by SMS. Nothing is sent without a phone number or
 * without the SEND_SMS permission (the pool list asks for it in SMS mode).
 */
public class SMS_Control {
    private Context mContext;

    /**
     * Only the context is kept; the activity is not stored.
     */
    public void Init(Context appContext, Activity activity) {
        mContext = appContext;
    }

    public void SendSMS(String text, String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) return;
        // The permission is checked on every send because the user can revoke it at any time.
        // Without it the message is dropped silently.
        if (mContext.checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) return;
        // Both intents are null, so no sent or delivery result comes back.
        SmsManager.getDefault().sendTextMessage(phoneNumber, null, text, null, null);
    }
}
