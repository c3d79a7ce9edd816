/*
 * Static helpers the screens share: a millisecond-to-clock formatter, an about dialog and a
 * no-connection dialog, launchers for the settings screen and a share chooser, and a connectivity
 * check. None of them keep state. Each one works from the Context passed in, and the two dialogs
 * need that Context to be an Activity.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities.SettingsActivity;

import java.util.Locale;

public class Utils {
    /**
     * Values of App.nameOfButtonClick that choose which list the players show.
     */
    public static final String FAVORITE = "favorite";
    public static final String OFFLINE = "offline";

    /**
     * A millisecond count as minutes:seconds, e.g. 83500 gives "01:23".
     */
    public static String format(long millis) {
        long seconds = millis / 1000;
        // Minutes are not wrapped into hours, so 3725000 ms gives "62:05". Locale.US keeps ASCII
        // digits whatever the device language is.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void launchAbout(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.about_text)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void launchSettings(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text)
                + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_app_chooser)));
    }

    public static boolean checkNetworkConnectivity(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network at all. An active network can still
        // be not yet connected, which is why both checks are needed.
        return info != null && info.isConnected();
    }

    public static void showDialogInternet(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.no_connection)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
