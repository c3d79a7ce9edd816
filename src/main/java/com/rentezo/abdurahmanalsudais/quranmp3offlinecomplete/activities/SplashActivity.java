/*
 * Splash screen that starts an ANR watchdog and may schedule a notification screen built from the
 * launch extras. After 2.5 seconds it clears the first-launch flag, opens MainActivity and
 * finishes itself half a second later. The notification payload reaches NotificationActivity as a
 * JSON string of five fields under KEY_MAP, with KEY_TYPE set to 5.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.github.anrwatchdog.ANRWatchDog;
import com.google.gson.Gson;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.OtherUtils;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.R;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.StorageUtils;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";

    StorageUtils storageUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Started before super.onCreate, so main-thread stalls during layout setup are watched
        // too.
        ANRWatchDog anrWatchDog = new ANRWatchDog();
        anrWatchDog.start();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        storageUtils = new StorageUtils(this);

        //Show notification activity from the extras the app was launched with
        Intent intent = getIntent();
        // Launch extras are ignored on the first launch, because the flag is cleared only in the
        // delayed block below; extras on the very first start never open the notification.
        if (intent.getExtras() != null && !storageUtils.isFirstLaunch()) {
            Log.d(TAG, "onCreate: HAS EXTRAS BUNDLED");
            Bundle bundle = intent.getExtras();
            Map<String, Object> map = new HashMap<>();
            map.put(OtherUtils.KEY_PHOTO_LINK, bundle.getString(OtherUtils.KEY_PHOTO_LINK, ""));
            map.put(OtherUtils.KEY_BUTTON_TEXT, bundle.getString(OtherUtils.KEY_BUTTON_TEXT, ""));
            // A missing visit link falls back to the literal text "visit_link", not an empty
            // string like the other fields.
            map.put(OtherUtils.KEY_VISIT_LINK, bundle.getString(OtherUtils.KEY_VISIT_LINK, "visit_link"));
            map.put(OtherUtils.KEY_TITLE, bundle.getString(OtherUtils.KEY_TITLE, ""));
            map.put(OtherUtils.KEY_BODY, bundle.getString(OtherUtils.KEY_BODY, ""));
            Intent notificationIntent = new Intent(this, NotificationActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle notificationExtras = new Bundle();
            notificationExtras.putInt(OtherUtils.KEY_TYPE, 5);
            notificationExtras.putString(OtherUtils.KEY_MAP, new Gson().toJson(map));
            notificationIntent.putExtras(notificationExtras);

            //CHECKS if notification is empty or not
            if (!bundle.getString(OtherUtils.KEY_TITLE, "empty").equals("empty")) {
                // Fires 5 s after onCreate, when this activity has already finished (2.5 s + 0.5
                // s), so it starts through the application context, which needs the NEW_TASK flag
                // added above.
                new Handler(getMainLooper()).postDelayed(() -> {
                    getApplicationContext().startActivity(notificationIntent);
                }, 5000);
            }

        } else {
            Log.d(TAG, "onCreate: HAS NO EXTRAS");
        }

        // Clearing the first-launch flag here lets any later launch act on notification extras.
        new Handler(getMainLooper()).postDelayed(() -> {
            storageUtils.setFirstLaunch(false);
            startActivity(new Intent(this, MainActivity.class));
            // Finish waits 0.5 s after MainActivity is started; any exception it throws is only
            // printed.
            new Handler(getMainLooper()).postDelayed(() -> {
                try {
                    finish();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }, 500);
        }, 2500);

    }
}
