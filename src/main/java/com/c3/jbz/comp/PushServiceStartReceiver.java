/*
 * Broadcast receiver whose onReceive returns at once, without using the context or intent.
 */
package com.c3.jbz.comp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushServiceStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
