/*
 * Static pass-throughs for ServiceOffline, ServiceOnline and channel creation: each method
 * forwards its arguments unchanged to the three-argument startForeground or registerReceiver, or
 * to the NotificationChannel constructor, and returns that call's result.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.services.ServiceOffline;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.services.ServiceOnline;

// Callers check the API level before using these.
public final class ApiCompatHelper {
    /**
     * serviceType is the foreground service type flag set, passed straight through;
     * startForeground requires a nonzero id.
     */
    public static void startOfflineForeground(ServiceOffline serviceOffline, int id, Notification notification, int serviceType) {
        serviceOffline.startForeground(id, notification, serviceType);
    }

    public static void startOnlineForeground(ServiceOnline serviceOnline, int id, Notification notification, int serviceType) {
        serviceOnline.startForeground(id, notification, serviceType);
    }

    public static NotificationChannel newNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    /**
     * flag is the receiver export flag; the returned Intent is the current sticky broadcast that
     * matches the filter, or null if there is none.
     */
    public static Intent registerOfflineReceiver(ServiceOffline serviceOffline, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flag) {
        return serviceOffline.registerReceiver(broadcastReceiver, intentFilter, flag);
    }

    public static Intent registerOnlineReceiver(ServiceOnline serviceOnline, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flag) {
        return serviceOnline.registerReceiver(broadcastReceiver, intentFilter, flag);
    }
}
