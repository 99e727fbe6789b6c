/*
 * Joins the bodies of all PDUs in one SMS broadcast into a single string and passes it to the
 * listener. Nothing is delivered when there are no extras, no pdus array or no listener.
 */
package com.sydara.app.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS and hands their text to the listener, which picks the verification code
 * out of it.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    private MessageListener mMessageListener;

    public SMSBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Object[] pdus = extras == null ? null : (Object[]) extras.get("pdus");
        if (pdus == null || mMessageListener == null) {
            return;
        }
        String format = extras.getString("format");
        StringBuilder text = new StringBuilder();
        // A long message arrives as several PDUs, so their bodies are appended in order. A PDU
        // that decodes to null is skipped.
        for (Object pdu : pdus) {
            // From API 23, each PDU is decoded with the broadcast's format extra (3gpp or 3gpp2).
            // Older versions use the one-argument form.
            SmsMessage sms = Build.VERSION.SDK_INT >= 23
                    ? SmsMessage.createFromPdu((byte[]) pdu, format)
                    : SmsMessage.createFromPdu((byte[]) pdu);
            if (sms != null) {
                text.append(sms.getMessageBody());
            }
        }
        // The listener is still called, with an empty string, when every PDU was skipped.
        mMessageListener.onReceived(text.toString());
    }

    public void setOnReceivedMessageListener(MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }

    public interface MessageListener {
        void onReceived(String message);
    }
}
