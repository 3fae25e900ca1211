/*
 * Passes the context to StampUtils.scheduleOrCancelJob on every broadcast it receives; nothing is
 * read from the intent and the three boolean fields are never used.
 */
package com.obnerio.autostamperfull.androidseven;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnerio.autostamperfull.helper.StampUtils;

public class BootReciever extends BroadcastReceiver {
    boolean bootHandled = false;
    boolean pendingBoot = false;
    boolean autoStartEnabled = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        StampUtils.scheduleOrCancelJob(context);
    }
}
