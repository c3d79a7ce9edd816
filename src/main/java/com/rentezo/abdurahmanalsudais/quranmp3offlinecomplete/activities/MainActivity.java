/*
 * Builds a fixed home list of six entries and routes each tap by the entry's id. Offline and
 * favorites go through openOffline to PlayerOffline, online goes to PlayerOnline, read goes to
 * WebViewActivity, and the last two open outside links. onCreate also asks for notification
 * permission on API 33 and above. It creates the channel at once when no request is needed, and
 * otherwise only after a grant. The static offlineList outlives each instance, so switching
 * between offline and favorites stops the running ServiceOffline before the player opens again.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.App;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.Config;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.Consts;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.R;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.Utils;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.adapters.HomeAdapter;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.ads.IntertestialAdManager;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.callbacks.CallbackHome;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.database.DatabaseHelper;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.models.HomeItem;

import java.util.ArrayList;

/**
 * Home screen. Each entry either opens a player after setting App.nameOfButtonClick, which
 * ServiceOffline reads to choose its list, or opens a link.
 */
public class MainActivity extends AppCompatActivity implements CallbackHome {
    /**
     * This request code lets onRequestPermissionsResult recognise the answer to the notification
     * prompt.
     */
    private static final int REQUEST_NOTIFICATION = 101;
    /**
     * The list the last ServiceOffline was opened for. ServiceOffline loads its list only in
     * onCreate, so a running one keeps the list it was created with.
     */
    static String offlineList = "";
    RecyclerView recyclerView;
    ArrayList<HomeItem> homeItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The order of adds is the order on screen. onClick maps a position back to its entry and
        // switches on the id, not the position, so reordering these lines keeps each tap's target.
        homeItems = new ArrayList<>();
        homeItems.add(new HomeItem(Consts.id_offline, R.drawable.ic_home_offline, getString(R.string.home_offline)));
        homeItems.add(new HomeItem(Consts.id_online, R.drawable.ic_home_online, getString(R.string.home_online)));
        homeItems.add(new HomeItem(Consts.id_favorite, R.drawable.ic_home_favorite, getString(R.string.home_favorite)));
        homeItems.add(new HomeItem(Consts.id_read, R.drawable.ic_home_read, getString(R.string.home_read)));
        homeItems.add(new HomeItem(Consts.id_apps, R.drawable.ic_home_apps, getString(R.string.home_apps)));
        homeItems.add(new HomeItem(Consts.id_rate, R.drawable.ic_home_rate, getString(R.string.home_rate)));

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new HomeAdapter(this, this, homeItems));

        // No reference to the ad manager is kept; only its constructor runs here.
        new IntertestialAdManager(this);

        // When the permission is not needed (below API 33) or is already granted, the channel is
        // made at once. Otherwise creating it waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION);
        } else {
            App.createNotifactionChannel(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result from a cancelled prompt, leaves no channel. A later
        // onCreate then asks again, or creates the channel if the permission was granted
        // meanwhile.
        if (requestCode == REQUEST_NOTIFICATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            App.createNotifactionChannel(this);
        }
    }

    @Override
    public void onClick(int position) {
        // Ids come from Consts. An id with no matching case does nothing.
        switch (homeItems.get(position).id) {
            case Consts.id_offline:
                openOffline(Utils.OFFLINE);
                break;
            case Consts.id_online:
                // Online sets its list name directly and bypasses openOffline, so offlineList is
                // left unchanged.
                App.getInstance().nameOfButtonClick = "online";
                startActivity(new Intent(this, PlayerOnline.class));
                break;
            case Consts.id_favorite:
                // ServiceOffline takes the first favorite when nothing was played yet, so an empty
                // list is not opened.
                if (new DatabaseHelper(this).getFavoriteItems().isEmpty()) {
                    Toast.makeText(this, R.string.toast_no_favorites, Toast.LENGTH_SHORT).show();
                } else {
                    openOffline(Utils.FAVORITE);
                }
                break;
            case Consts.id_read:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("link", Config.WEB_VIEW_LINK);
                startActivity(intent);
                break;
            case Consts.id_apps:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.MORE_APPS_LINK)));
                break;
            case Consts.id_rate:
                // The market: scheme resolves only when a store app is installed. Without one,
                // startActivity throws and the https page of the same listing opens instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
        }
    }

    /**
     * Offline and favorites both play through PlayerOffline and ServiceOffline. When the list
     * differs from the one the running service loaded, key 30 makes that service release its
     * player and stop, so the player creates it again with the new list.
     */
    private void openOffline(String name) {
        // offlineList starts as "", so the first call always broadcasts a stop, even when no
        // service runs yet. For example, tapping offline, then favorites, then favorites again
        // sends two stops and none on the last tap.
        if (!name.equals(offlineList)) {
            Intent stop = new Intent(Consts.ACTION);
            stop.putExtra(Consts.KEY_STOP, Consts.STOP_OFFLINE);
            sendBroadcast(stop);
            // offlineList is recorded before the player starts, so a repeat tap on the same entry
            // keeps the running service and its list.
            offlineList = name;
        }
        // The name is set on the App singleton before startActivity, so the list choice is already
        // in place when the player screen opens.
        App.getInstance().nameOfButtonClick = name;
        startActivity(new Intent(this, PlayerOffline.class));
    }
}
