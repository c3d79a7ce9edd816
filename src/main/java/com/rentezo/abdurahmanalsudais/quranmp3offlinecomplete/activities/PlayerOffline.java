/*
 * Plays bundled offline audio tracks through a bound ServiceOffline and shows its state on screen.
 * onStart starts and binds the service. Once it connects, the connection observes the service's
 * static LiveData for the track list, current track, play state, duration and position, and fills
 * the title, list, play button and seek bar from them. User actions go the other way: buttons,
 * list taps and the seek bar call into the service, most of them through
 * ApplovinUtils.ShowInterstitial callbacks. Shuffle and repeat live in StorageUtils, favorites in
 * DatabaseHelper, and a long press copies a track's asset to share it or set it as a system sound.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.App;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.ApplovinUtils;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.Config;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.Consts;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.PermissionManager;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.R;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.StorageUtils;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.Utils;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.adapters.SurahAdapter;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.ads.BannerAdManager;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.callbacks.CallbackSurah;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.database.DatabaseHelper;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.models.SurahItem;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.services.ServiceOffline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class PlayerOffline extends AppCompatActivity implements CallbackSurah {
    TextView tvTitle, tvDis;
    TextView tvTimeElapsed, tvTimeTotal;
    SeekBar seekBar;
    RecyclerView recyclerView;
    ImageView btnShuffle;
    ImageView btnPrevious;
    ImageView btnNext;
    ImageView btnRepeat;
    ImageView btn_list;
    ImageView ivLike;
    LinearLayout llTitle;
    RelativeLayout rvList;
    EditText etSearch;
    /**
     * Track list as shown, with a placeholder item inserted at each ad interval. The list observer
     * rebuilds it and filter searches it.
     */
    ArrayList<SurahItem> surahItemsAds;
    private DatabaseHelper dbHelper;
    /**
     * Track that the like button and the favorite toggle act on. It is set from the first list
     * item and again from each current-track update.
     */
    SurahItem surahModel;
    StorageUtils storageUtils;
    /**
     * Set in the play button's make callback to whether audio was playing at the press, and read
     * in end to decide whether to toggle.
     */
    boolean allow = false;
    /**
     * Copies the service's playWhenReady value, so the play button's handler knows which state it
     * is leaving.
     */
    boolean isPlay = false;
    private ImageView playPauseButton;
    /**
     * Static, so all instances share it; each connection replaces serviceOffline. Each getRefs
     * sets this instance's controls.
     */
    public static ServiceOffline serviceOffline;
    public LinearLayout controls;
    /**
     * Bound in onStart and released in onDestroy. onServiceConnected attaches every LiveData
     * observer and the seek bar listener, so no screen update from the service happens before the
     * first connection.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isBound = true;
            // From here isBound is true, and the guarded calls from the seek bar, the stop item
            // and the end callbacks go through.
            serviceOffline = ((ServiceOffline.MyBinder) service).getService();


            // Observers use this activity as their lifecycle owner, so they only deliver while it
            // is active.
            ServiceOffline.mutablelist.observe(PlayerOffline.this, surahItems -> {
                // The list is rebuilt from scratch on each emission. A placeholder whose fields
                // are all "native" goes before each item whose index is a nonzero multiple of
                // SURAH_LIST_AD_INTERVAL, which must not be zero. With an interval of 5 and 12
                // items, placeholders land before items 5 and 10, giving 14 entries.
                surahItemsAds.clear();
                for (int i = 0; i <= surahItems.size() - 1; i++) {

                    if (i != 0 && i % Config.SURAH_LIST_AD_INTERVAL == 0) {
                        SurahItem nativeAdModel = new SurahItem("native", "native", "native", "native");
                        surahItemsAds.add(nativeAdModel);
                    }
                    surahItemsAds.add(surahItems.get(i));
                }

                // Only the first item drives the title, description and like icon here; later
                // track changes arrive through selectedSurahMut.
                if (surahItems != null && surahItems.size() > 0) {
                    surahModel = surahItems.get(0);
                    String title = surahItems.get(0).title;
                    // Titles are shown as three lines from the first three " - " separated parts.
                    // For example, "A - B - C" becomes "A\nB\nC", and any parts after the third
                    // are not shown. Missing parts come out null and are shown empty.
                    String[] split = Arrays.copyOf(title.split(" - "), 3);
                    String s1 = split[0];
                    if (s1 == null) {
                        s1 = "";
                    }
                    String s2 = split[1];
                    if (s2 == null) {
                        s2 = "";
                    }
                    String s3 = split[2];
                    if (s3 == null) {
                        s3 = "";
                    }
                    tvTitle.setText(s1 + "\n" + s2 + "\n" + s3);
                    // setSelected(true) is what lets a TextView with marquee ellipsizing scroll
                    // its text.
                    tvTitle.setSelected(true);

                    tvDis.setText(surahItems.get(0).description);
                    tvDis.setSelected(true);

                }

                // A fresh adapter over surahItemsAds replaces the previous one on each emission.
                // The adapter field stays null until this first runs, and filter waits for it.
                adapter = new SurahAdapter(PlayerOffline.this, surahItemsAds, PlayerOffline.this);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(PlayerOffline.this));

                // The like icon shows whether this track's file is stored as a favorite.
                if (surahModel != null) {
                    if (dbHelper.isFavorite(surahModel.file)) {
                        ivLike.setImageResource(R.drawable.ic_like);
                    } else {
                        ivLike.setImageResource(R.drawable.ic_unlike);
                    }
                }

            });

            // Fires on each track change from the service. The title is split the same way as in
            // the list observer, and the adapter is told which row to mark.
            ServiceOffline.selectedSurahMut.observe(PlayerOffline.this, surahItem -> {
                Log.d("ServiceOffline", "onServiceConnected: calling onItemSelectedOfAdapter");
                surahModel = surahItem;

                String title = surahItem.title;
                String[] split = Arrays.copyOf(title.split(" - "), 3);
                String s1 = split[0];
                if (s1 == null) {
                    s1 = "";
                }
                String s2 = split[1];
                if (s2 == null) {
                    s2 = "";
                }
                String s3 = split[2];
                if (s3 == null) {
                    s3 = "";
                }
                tvTitle.setText(s1 + "\n" + s2 + "\n" + s3);
                tvTitle.setSelected(true);

                tvDis.setText(surahItem.description);
                tvDis.setSelected(true);

                // The adapter exists only after the list observer has run at least once.
                if (surahItem != null && recyclerView.getAdapter() != null) {
                    ((SurahAdapter) recyclerView.getAdapter()).onItemSelected(surahItem);
                }

                if (surahModel != null) {
                    if (dbHelper.isFavorite(surahModel.file)) {
                        ivLike.setImageResource(R.drawable.ic_like);
                    } else {
                        ivLike.setImageResource(R.drawable.ic_unlike);
                    }
                }

            });

            // Picks the play button icon and rotation from the service's play state and records it
            // in isPlay.
            ServiceOffline.playWhenReady.observe(PlayerOffline.this, playWhenReady -> {
                if (playWhenReady) {
                    playPauseButton.setImageResource(R.drawable.ic_state_playing);
                    startAnimation(R.anim.rotate_backward);
                    isPlay = true;
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_state_paused);
                    startAnimation(R.anim.rotate_forward);
                    isPlay = false;
                }

                // getAdapter returns null until the list observer has run, so the exception is
                // swallowed and the adapter simply misses this update.
                try {
                    ((SurahAdapter) recyclerView.getAdapter()).setPlayWhenReady(playWhenReady);
                } catch (Exception e) {

                }


            });

            // The seek bar range is the whole track length, so a progress value can be passed
            // straight to seekTo.
            ServiceOffline.timeTotal.observe(PlayerOffline.this, integer -> {
                seekBar.setMax(integer);
                // The same unit is used for setMax and setProgress.
                tvTimeTotal.setText(Utils.format(integer));
            });

            // These updates move the bar from code, so fromUser is false and the listener below
            // does not seek.
            ServiceOffline.timeElapsed.observe(PlayerOffline.this, integer -> {
                tvTimeElapsed.setText(Utils.format(integer));
                seekBar.setProgress(integer);
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek. Without the fromUser check, each position
                    // update from the service would go back to it as a seek.
                    if (fromUser && isBound) {
                        serviceOffline.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Only the flag changes. serviceOffline keeps its last value, and the calls guarded by
            // isBound stop.
            isBound = false;
        }
    };
    /**
     * Plays a one-shot view animation on the play button each time the play state changes.
     */
    private void startAnimation(int animationResId) {
        // Load the rotation animation
        Animation rotation = AnimationUtils.loadAnimation(this, animationResId);

        // Apply the animation to the play/pause button
        playPauseButton.startAnimation(rotation);
    }

    /**
     * Looks up the views, creates dbHelper and wires the like button, search field and list
     * button. It must run after setContentView and before the service connects, because the
     * observers use these views and dbHelper.
     */
    void getRefs() {
        recyclerView = findViewById(R.id.recyclerview);
        tvTitle = findViewById(R.id.tv_title);
        tvDis = findViewById(R.id.tvDis);
        tvTimeElapsed = findViewById(R.id.tv_time_elapsed);
        tvTimeTotal = findViewById(R.id.tv_time_total);
        seekBar = findViewById(R.id.seekbar);
        btnShuffle = findViewById(R.id.btn_shuffle);
        btnPrevious = findViewById(R.id.btn_previous);
        btnNext = findViewById(R.id.btn_next);
        btnRepeat = findViewById(R.id.btn_repeat);
        btn_list = findViewById(R.id.btn_list);
        ivLike = findViewById(R.id.ivLike);
        llTitle = findViewById(R.id.llTitle);
        rvList = findViewById(R.id.rvList);
        etSearch = findViewById(R.id.etSearch);
        dbHelper=new DatabaseHelper(this);
        playPauseButton = findViewById(R.id.btn_toggle);
        controls = findViewById(R.id.controls);
        // Toggles the current track's favorite row, keyed by its file, and flips the icon. Nothing
        // happens until a track is known.
        ivLike.setOnClickListener(v -> {
            if (surahModel != null) {
                if (dbHelper.isFavorite(surahModel.file)) {
                    dbHelper.removeFavorite(surahModel.file);
                    ivLike.setImageResource(R.drawable.ic_unlike);

                    Toast.makeText(PlayerOffline.this, R.string.toast_favorite_remove, Toast.LENGTH_SHORT).show();
                } else {
                    dbHelper.addFavorite(surahModel.file, surahModel.title, surahModel.description, surahModel.type);
                    ivLike.setImageResource(R.drawable.ic_like);
                    Toast.makeText(PlayerOffline.this, R.string.toast_favorite_add, Toast.LENGTH_SHORT).show();
                }
                // Refresh adapter
                adapter.notifyDataSetChanged();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke filters again, and a failure inside filter is swallowed so it
                // does not reach the text field.
                System.out.println(s);
                try {
                    filter(s.toString());
                } catch (Exception e) {
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The first layout depends on App.mediaPlayer. If it is playing, the list is hidden and
        // the controls shown. If it is not playing, or there is no player, the list is shown and
        // the controls hidden.
        if(App.mediaPlayer != null)
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posting moves the isPlaying check to a later main-thread message. If the list
                // has not been laid out by then, getHeight is 0, so the slide has no travel and
                // only the visibility change shows.
                Handler mainHandler = new Handler(getMainLooper());

                // Execute a Runnable on the main thread
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(App.mediaPlayer.isPlaying()){


                                hideViewFromTop(PlayerOffline.this.rvList);
                                controls.setVisibility(View.VISIBLE);

                            }else{
                                showViewFromTop(PlayerOffline.this.rvList);
                                controls.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {

                        }
                    }
                });


            }
        });
        else
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showViewFromTop(PlayerOffline.this.rvList);
                    controls.setVisibility(View.GONE);
                }
            });
        }
        // Shows or hides the track list, with a grey background marking the button while the list
        // is open.
        btn_list.setOnClickListener(v -> {
            if (rvList.getVisibility() == View.VISIBLE) {
                hideViewFromTop(rvList);
                btn_list.setBackgroundColor(Color.TRANSPARENT);
            } else {
                showViewFromTop(rvList);
                btn_list.setBackgroundColor(Color.parseColor("#C0C0C0"));
            }

        });

    }

    /**
     * Set only by the list observer, so it is null until the service first delivers a list.
     */
    SurahAdapter adapter;
    /**
     * Case-insensitive substring match on titles over surahItemsAds. Empty text matches every
     * entry and restores the whole list. Typing "nat" also keeps the ad placeholders, whose title
     * is "native". When nothing matches, the adapter keeps whatever it showed before.
     */
    private void filter(String text) {
        // creating a new array list to filter our data.
        if (surahItemsAds==null||adapter==null)return;
        ArrayList<SurahItem> filteredlist = new ArrayList<>();

        // running a for loop to compare elements.
        for (SurahItem item : surahItemsAds) {
            // checking if the entered string matched with any item of our recycler view.
            if(item == null || item.title == null){
                continue;
            }
            if (item.title.toLowerCase().contains(text.toLowerCase())) {
                // if the item is matched we are
                // adding it to our filtered list.
                filteredlist.add(item);
            }
        }
        if (!filteredlist.isEmpty()) {
            // at last we are passing that filtered
            // list to our adapter class.
            adapter.filterList(filteredlist);
        }


    }
@Override
protected void onResume() {
    super.onResume();
}
    /**
     * Slides the view from one height above its place down to it over 500 ms; a view 300 px tall
     * starts at translationY -300. Visibility is set first so the slide can be seen.
     */
    private void showViewFromTop(View view) {
        ObjectAnimator slideDown = ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0);
        slideDown.setDuration(500);

        view.setVisibility(View.VISIBLE);
        slideDown.start();
    }

    /**
     * Slides the view up by its own height over 500 ms. It becomes INVISIBLE only when the
     * animation ends, so the slide can be seen and the view keeps its layout space afterwards.
     * Until then it still counts as VISIBLE to the list button and onBackPressed.
     */
    private void hideViewFromTop(View view) {
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(view, "translationY", 0, -view.getHeight());
        slideUp.setDuration(500);

        slideUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.INVISIBLE);
            }
        });

        slideUp.start();
    }

    /**
     * Coming from the favorites screen, back always leaves. Otherwise, with the list open and a
     * service present, back hides the list while audio plays and leaves when it does not; in any
     * other state it leaves. nameOfButtonClick must be non-null here.
     */
    @Override
    public void onBackPressed() {

        if(App.getInstance().nameOfButtonClick.equals(Utils.FAVORITE)){
            super.onBackPressed();
        }else {
            if (rvList.getVisibility() == View.VISIBLE&&serviceOffline!=null) {
                Handler mainHandler = new Handler(getMainLooper());

                // Execute a Runnable on the main thread
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Playback is checked on a later main-thread message, not at the moment of
                        // the press.
                        if(serviceOffline.isPlaying()){
                            hideViewFromTop(rvList);
                            btn_list.setBackgroundColor(Color.TRANSPARENT);
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PlayerOffline.super.onBackPressed();
                                }
                            });
                        }
                    }
                });

            } else {
                super.onBackPressed();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player_menu, menu);
        return true;
    }

    /**
     * Every item, handled or not, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_shuffle:
                // Shuffle dialog. The radio buttons start from the stored flag, and both listeners
                // store whether "on" is the checked choice.
                final Dialog dialog = new Dialog(this);
                View view = getLayoutInflater().inflate(R.layout.dialog_shuffle, null, false);
                dialog.setContentView(view);
                RadioButton rbOn = view.findViewById(R.id.rb_on);
                RadioButton rbOff = view.findViewById(R.id.rb_off);
                if (storageUtils.getShuffle()) {
                    rbOn.setChecked(true);
                    rbOff.setChecked(false);
                } else {
                    rbOn.setChecked(false);
                    rbOff.setChecked(true);
                }
                rbOn.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    storageUtils.setShuffle(isChecked);
                    setShuffleResource();
                });
                rbOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    storageUtils.setShuffle(!isChecked);
                });
                dialog.create();
                dialog.show();
                break;
            case R.id.item_repeat:
                Dialog repeatDialog = new Dialog(this);
                View repeatView = getLayoutInflater().inflate(R.layout.dialog_repeat, null, false);
                repeatDialog.setContentView(repeatView);
                RadioGroup radioGroup = repeatView.findViewById(R.id.radio_group);
                // The stored mode is checked before the listener is attached, so opening the
                // dialog does not write it back. An unknown stored mode gives -1, which clears the
                // group's selection.
                radioGroup.check(getCheckedId());
                radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
                    switch (i) {
                        case R.id.rb_none:
                            storageUtils.setRepeat(Consts.REPEAT_NONE);
                            break;
                        case R.id.rb_one:
                            storageUtils.setRepeat(Consts.REPEAT_ONE);
                            break;
                        case R.id.rb_all:
                            storageUtils.setRepeat(Consts.REPEAT_ALL);
                            break;
                    }
                    setRepeatResource();
                });
                repeatDialog.create();
                repeatDialog.show();
                break;
            case R.id.item_stop:
                // Stop pauses what plays and rewinds to 0, only while bound and with a player.
                if (isBound && App.mediaPlayer != null) {
                    // toggle is called only while playing, so a paused track is not started by
                    // stop.
                    if (serviceOffline.isPlaying()) serviceOffline.toggle();
                    serviceOffline.seekTo(0);
                }
                break;
            case R.id.item_about:
                Utils.launchAbout(this);
                break;
            case R.id.item_settings:
                Utils.launchSettings(this);
                break;
            case R.id.item_share:
                Utils.shareApp(this);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * The icon follows the stored shuffle flag.
     */
    private void setShuffleResource() {
        btnShuffle.setImageResource(storageUtils.getShuffle() ? R.drawable.ic_shuffle_enabled : R.drawable.ic_shuffle_disabled);
    }

    // Repeat modes: 1 = none, 2 = one, 3 = all
    private int getCheckedId() {
        // Maps the stored repeat mode to its radio button; any other value falls through to -1.
        switch (storageUtils.getRepeat()) {
            case Consts.REPEAT_NONE:
                return R.id.rb_none;
            case Consts.REPEAT_ONE:
                return R.id.rb_one;
            case Consts.REPEAT_ALL:
                return R.id.rb_all;
        }
        return -1;
    }

    /**
     * Sets the content view, creates storage and views, then wires the transport and mode buttons.
     * Binding waits for onStart, so the static serviceOffline can still be null or left from an
     * earlier connection at this point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_offline);
        // Created before getRefs and before any observer, since the list observer clears it and
        // filter reads it.
        surahItemsAds=new ArrayList<>();


        storageUtils = new StorageUtils(this);
        getRefs();

        // make stops playback, and end goes to the previous track if the service is still bound.
        btnPrevious.setOnClickListener(view -> {
            ApplovinUtils.ShowInterstitial(this, new ApplovinUtils.onrun() {
                @Override
                public void make() {
                    serviceOffline.stopPlay();
                }

                @Override
                public void end() {
                    if (isBound)
                        serviceOffline.previousSurah();
                }
            });
        });

        // make always stops playback, and end toggles only when audio was not playing at the
        // press. If end runs after make, a press while playing leaves playback stopped and a press
        // while paused starts it again.
        playPauseButton.setOnClickListener(view -> {
            ApplovinUtils.ShowInterstitial(this, new ApplovinUtils.onrun() {
                @Override
                public void make() {
                    if (isPlay){
                        allow=true;
                        serviceOffline.stopPlay();
                    }else {

                        allow=false;
                        serviceOffline.stopPlay();

                    }


                }

                @Override
                public void end() {

                        if (isBound&&!allow) {
                            serviceOffline.toggle();
                            allow=false;
                        }


                }
            });
        });

        // make stops playback, and end goes to the next track if the service is still bound.
        btnNext.setOnClickListener(view -> {
            ApplovinUtils.ShowInterstitial(this, new ApplovinUtils.onrun() {
                @Override
                public void make() {
                    serviceOffline.stopPlay();
                }

                @Override
                public void end() {
                    if (isBound)
                        serviceOffline.nextSurah();
                }
            });
        });

        // Flips the stored shuffle flag and updates the icon.
        btnShuffle.setOnClickListener(view -> {

            if (storageUtils.getShuffle()) {
                storageUtils.setShuffle(false);
                setShuffleResource();
            } else {
                storageUtils.setShuffle(true);
                setShuffleResource();
            }


        });

        // Cycles ALL to ONE to NONE and back to ALL. Any other stored value stays as it is, but
        // the icon is still refreshed.
        btnRepeat.setOnClickListener(view -> {

            if (storageUtils.getRepeat() == Consts.REPEAT_ALL) {
                storageUtils.setRepeat(Consts.REPEAT_ONE);
            } else if (storageUtils.getRepeat() == Consts.REPEAT_ONE) {
                storageUtils.setRepeat(Consts.REPEAT_NONE);
            } else if(storageUtils.getRepeat() == Consts.REPEAT_NONE) {
                storageUtils.setRepeat(Consts.REPEAT_ALL);
            }
            setRepeatResource();
        });
        // Icons are set once from the stored values when the screen is created.
        setRepeatResource();
        setShuffleResource();
        FrameLayout frameLayout=findViewById(R.id.player_adContainer);
        new BannerAdManager(this,frameLayout);


    }

    /**
     * Any stored value other than the three modes leaves the current icon unchanged.
     */
    private void setRepeatResource() {
        switch (storageUtils.getRepeat()) {
            case Consts.REPEAT_NONE:
                btnRepeat.setImageResource(R.drawable.ic_repeat_none);
                break;
            case Consts.REPEAT_ONE:
                btnRepeat.setImageResource(R.drawable.ic_repeat_one);
                break;
            case Consts.REPEAT_ALL:
                btnRepeat.setImageResource(R.drawable.ic_repeat_all);
                break;
        }
    }

    /**
     * True from onServiceConnected until onServiceDisconnected or onDestroy. The seek bar, the
     * stop item and the end callbacks check it before calling the service.
     */
    boolean isBound;

    /**
     * On API 26 and above the service is started in the foreground only when POST_NOTIFICATIONS is
     * granted, or below API 33, which has no such permission. In every case it is also bound with
     * BIND_AUTO_CREATE, which creates it if it is not running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, ServiceOffline.class);
        // If the start or the bind throws a RuntimeException, the fallback only starts the service
        // (foreground under the same conditions, plain otherwise) and does not bind. isBound then
        // stays false, and the guarded controls do nothing.
        try {
            // Android 8+ requires startForegroundService

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        || checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {

                        ContextCompat.startForegroundService(this, intent);

                }
            }
            // Binding should still happen
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }catch (RuntimeException e){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)) {

                ContextCompat.startForegroundService(this, intent);
            } else {
                startService(intent);
            }

        }

    }

    /**
     * The connection made in onStart is let go when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isBound) {
            unbindService(connection);
            isBound = false;
        }
    }

    /**
     * Selecting a row stops playback in make and plays the item in end when bound. The controls
     * are shown at once, not after the callbacks.
     */
    @Override
    public void onSurahSelected(SurahItem item) {
        Log.d("ServiceOffline", "onSurahSelected: ");
        ApplovinUtils.ShowInterstitial(this, new ApplovinUtils.onrun(){
    @Override
    public void make() {
                serviceOffline.stopPlay();
    }

            @Override
            public void end() {
                if (isBound)
                    serviceOffline.play(item);
            }
        });


        if (controls != null) {
            controls.setVisibility(View.VISIBLE);
        }


    }
    /**
     * Offers per-track actions in a popup. Returning false from the click listener reports each
     * click as not consumed.
     */
    @Override
    public void onSurahLongClicked(View view, SurahItem item) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.surah_popup);

        // Show the popup menu.
        popupMenu.show();

        // Set a listener for when menu items are clicked.
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.item_set_ring:

                    setAsRingtone(item,this);
                    break;
                case R.id.item_set_alarm:

                    setAsAlarm(item,this);
                    break;
                case R.id.item_set_notif:

                    setAsNotification(item,this);
                    break;
                case R.id.item_share:
                    share(item);
                    break;
                case R.id.item_track_info:

                    // Track info shows the title and description in a plain dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(item.title);
                    builder.setMessage(item.description);

                    AlertDialog dialog = builder.create();
                    dialog.show();


                    break;
            }
            return false;
        });
    }
    private void share(SurahItem modelAyat)
    {
        try {
            // Deletes every earlier shared copy in the app-specific external cache directory before
            // copying. The copies that setAsRingtone, setAsAlarm and setAsNotification write to the
            // external files directory stay. If listFiles returns null, the exception is caught and
            // copying still goes ahead.
            File dir = new File(String.valueOf(getExternalCacheDir()));
            File[] listFiles = dir.listFiles();

            for (File files : listFiles) {
                files.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        File mydir = getExternalCacheDir(); // Get the app-specific cache directory
        // The asset is looked up as "offline/" plus SurahItem.file, and the copy takes the same
        // file name. Receivers read it through the app's FileProvider.
        File file = new File(mydir, modelAyat.file);

        // Copies the asset 8 KB at a time until read returns -1. The authority passed to
        // FileProvider must match the provider declared for this package with the ".fileprovider"
        // suffix. Any failure, including a missing asset, shows the toast and no chooser opens.
        try {
            InputStream inputStream = getAssets().open("offline/" + modelAyat.file);
            OutputStream outputStream = new FileOutputStream(file);

            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.close();

            ShareCompat.IntentBuilder.from(this)
                    .setStream(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file))
                    .setType("audio/mpeg")
                    .setChooserTitle("Share via...")
                    .startChooser();
        }catch (Exception e)
        {

            Toast.makeText(PlayerOffline.this, "This devices doesn't allow ringtone modifications", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Requests permissions and returns when they are missing, so the user must choose the action
     * again after granting. Otherwise it copies the asset into the app's external files directory
     * under its own file name, overwriting any earlier copy, and sets a file URI to that copy as
     * the default ringtone.
     */
    private void setAsRingtone(SurahItem modelAyat, Context context) {
        if (!PermissionManager.hasPermissions(context)) { // Check permissions
            PermissionManager.requestPermissions(context); // Request permissions if not granted
            return;
        }

        // Get the app-specific external files directory
        File file = new File(context.getExternalFilesDir(null), modelAyat.file);

        try {
            InputStream inputStream = context.getAssets().open("offline/" + modelAyat.file);
            OutputStream outputStream = new FileOutputStream(file);

            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            Toast.makeText(context, "This devices doesn't allow ringtone modifications", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = Uri.fromFile(file);

        // From API 23, writing this setting needs the write-settings grant. Without it, this app's
        // settings screen opens, nothing is set, and the action must be repeated after granting.
        // Below 23 it is set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                Toast.makeText(context, modelAyat.title + " Set as ringtone", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            }
        } else {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(context, modelAyat.title + " set as ringtone", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as setAsRingtone, for the default notification sound. It writes the same file
     * name in the same directory, so the same track chosen for both ends up as one shared copy.
     */
    private void setAsNotification(SurahItem modelAyat, Context context) {
        if (!PermissionManager.hasPermissions(context)) { // Check permissions
            PermissionManager.requestPermissions(context); // Request permissions if not granted
            return;
        }

        // Get the app-specific external files directory
        File file = new File(context.getExternalFilesDir(null), modelAyat.file);

        try {
            InputStream inputStream = context.getAssets().open("offline/" + modelAyat.file);
            OutputStream outputStream = new FileOutputStream(file);

            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            Toast.makeText(context, "This devices doesn't allow ringtone modifications", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = Uri.fromFile(file);

        // Same write-settings check as for the ringtone, with TYPE_NOTIFICATION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                Toast.makeText(context, modelAyat.title + " Set as ringtone", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            }
        } else {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
            Toast.makeText(context, modelAyat.title + " set as ringtone", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps again, for the default alarm sound, writing to the same directory and file name.
     */
    private void setAsAlarm(SurahItem modelAyat, Context context) {
        if (!PermissionManager.hasPermissions(context)) { // Check permissions
            PermissionManager.requestPermissions(context); // Request permissions if not granted
            return;
        }

        // Get the app-specific external files directory
        File file = new File(context.getExternalFilesDir(null), modelAyat.file);

        try {
            InputStream inputStream = context.getAssets().open("offline/" + modelAyat.file);
            OutputStream outputStream = new FileOutputStream(file);

            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            Toast.makeText(context, "This devices doesn't allow ringtone modifications", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = Uri.fromFile(file);

        // Same write-settings check, with TYPE_ALARM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                Toast.makeText(context, modelAyat.title + " Set as ringtone", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            }
        } else {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
            Toast.makeText(context, modelAyat.title + " set as ringtone", Toast.LENGTH_SHORT).show();
        }
    }

}
