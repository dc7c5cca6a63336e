/*
 * Receives a broadcast and registers the weather update work again through
 * UpdateWorkerService.scheduleUpdates.
 */
package pl.telvonix.icm.pogoda.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AfterBootService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateWorkerService.scheduleUpdates(context);
    }
}
