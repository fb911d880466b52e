/*
 * Passes the sender address and body of an incoming SMS to a listener given at construction.
 * Callers register it with the filter from getSmsIntentFilter, and onReceive unpacks the
 * broadcast's pdus extra.
 */
package com.torravio.android.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsBroadcastReceiver extends BroadcastReceiver {

  private SmsReceiverListener mListener;

  public interface SmsReceiverListener {
    public void onSmsReceived(String sender, String code);
  }

  public SmsBroadcastReceiver(SmsReceiverListener listener) {
    mListener = listener;
  }

  public static IntentFilter getSmsIntentFilter() {
    return new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null) {
      Bundle pudsBundle = intent.getExtras();

      if (pudsBundle != null) {
        Object[] pdus = (Object[]) pudsBundle.get("pdus");
        if (pdus != null && pdus.length > 0) {
          // Only the first PDU is decoded, so a message split over several PDUs reaches the
          // listener with just its first part's text.
          SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[0]);
          if (sms != null) {
            String body = sms.getMessageBody();
            String address = sms.getOriginatingAddress();

            // The whole message body is passed as the code argument.
            mListener.onSmsReceived(address, body);
          }
        }
      }
    }
  }
}
