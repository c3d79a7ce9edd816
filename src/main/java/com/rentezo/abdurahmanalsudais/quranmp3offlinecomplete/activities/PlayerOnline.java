/*
 * Runs the online player screen: a surah list mixed with "native" ad placeholders, a search box,
 * transport buttons, a seek bar and a favorite toggle, all driven by ServiceOnline. onStart starts
 * and binds the service, and once the connection comes up the activity observes the service's
 * static list, current-surah, play-state, time and buffering values and redraws its views from
 * them. User taps go back to the bound service; the previous, next, play/pause and list-selection
 * taps do so through the callbacks of an interstitial ad. Repeat and shuffle settings are kept in
 * StorageUtils, and favorites in DatabaseHelper keyed by the surah's file name. A long press looks
 * the surah up in the bundled offline playlist and offers to share its audio or copy it out as a
 * ringtone, notification or alarm sound. getRefs must have looked up the views before the
 * connection callback fires, because the observers write to those fields directly.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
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
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.services.ServiceOnline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands itself to each SurahAdapter it builds as the CallbackSurah, so the adapter's select and
 * long-click callbacks land in onSurahSelected and onSurahLongClicked below.
 */
public class PlayerOnline extends AppCompatActivity implements CallbackSurah {
    /**
     * True from onServiceConnected until onServiceDisconnected or onDestroy. It guards the service
     * calls made from ad end() callbacks, the seek bar and the stop item, so those calls do
     * nothing before the service connects.
     */
    boolean isBound;
    
    @Override
    public void onBackPressed() {
        if (rvList.getVisibility() == View.VISIBLE && serviceOnline != null) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (serviceOnline.isPlaying()) {
                        hideViewFromTop(rvList);
                        btn_list.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        PlayerOnline.super.onBackPressed();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
        
    }
    
    /**
     * Created in getRefs; favorites are looked up, added and removed by the surah's file name.
     */
    private DatabaseHelper dbHelper;
    /**
     * On connect, stores the service in the static serviceOnline and registers observers on the
     * service's static values with this activity as owner. It also wires the seek bar, which needs
     * the service to seek.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            isBound = true;
            serviceOnline = ((ServiceOnline.MyBinder) iBinder).getService();
            
            ServiceOnline.mutablelist.observe(PlayerOnline.this, list -> {
                // surahItemsAds is cleared and rebuilt on every list update, so old placeholders
                // never pile up. For an interval of 5 and 12 surahs, placeholders go before items
                // 5 and 10, giving 14 entries. A list of at most 5 items gets none.
                surahItemsAds.clear();
                for (int i = 0; i <= list.size() - 1; i++) {
                    
                    // Insert a native ad placeholder every SURAH_LIST_AD_INTERVAL items
                    if (i != 0 && i % Config.SURAH_LIST_AD_INTERVAL == 0) {
                        surahItemsAds.add(new SurahItem("native", "native", "native", "native"));
                    }
                    surahItemsAds.add(list.get(i));
                }
                
                // The header shows the first surah of the list until selectedSurahMut reports the
                // current one. An empty list leaves the header as it was.
                if (list != null && list.size() > 0) {
                    // The first title is split on " - ", and its first three parts become three
                    // lines. For example, "A - B - C" is shown as "A\nB\nC". Missing parts come
                    // out null and are shown empty.
                    String[] lst = Arrays.copyOf(list.get(0).title.split(" - "), 3);
                    
                    
                    String trackName = lst[0];
                    if (trackName == null) trackName = "";
                    String artistName = lst[1];
                    if (artistName == null) artistName = "";
                    String albumName = lst[2];
                    if (albumName == null) albumName = "";
                    tvTitle.setText(trackName + "\n" + artistName + "\n" + albumName);
                    tvTitle.setSelected(true);
                    tvDis.setText(list.get(0).description);
                    tvDis.setSelected(true);
                }
                // A fresh adapter over surahItemsAds replaces the old one on every update. The
                // adapter field and the RecyclerView always end up holding the same object, which
                // the like and search handlers rely on.
                adapter = new SurahAdapter(PlayerOnline.this, surahItemsAds, PlayerOnline.this);
                
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(PlayerOnline.this));
            });
            
            
            // Runs whenever the service reports the current surah. It updates the header, marks
            // the surah in the adapter, records it as surahModel for the like button and redraws
            // the like icon from the favorites table.
            ServiceOnline.selectedSurahMut.observe(PlayerOnline.this, surah -> {
                Log.d("ServiceOnline", "onServiceConnected: calling onItemSelectedOfAdapter");
                // Same three-part split as in the list observer. A title without " - ", such as
                // "Fatiha", gives {"Fatiha", null, null}, so the header reads "Fatiha\n\n".
                String[] lst = Arrays.copyOf(surah.title.split(" - "), 3);
                
                
                String trackName = lst[0];
                if (trackName == null) trackName = "";
                String artistName = lst[1];
                if (artistName == null) artistName = "";
                String albumName = lst[2];
                if (albumName == null) albumName = "";
                tvTitle.setText(trackName + "\n" + artistName + "\n" + albumName);
                tvTitle.setSelected(true);
                tvDis.setText(surah.description);
                tvDis.setSelected(true);
                // surahModel is set only once an adapter exists. That is why the like handler can
                // call adapter.notifyDataSetChanged after checking surahModel alone.
                if (surah != null && recyclerView.getAdapter() != null) {
                    ((SurahAdapter) (recyclerView.getAdapter())).onItemSelected(surah);
                    surahModel = surah;
                }
                // With no adapter yet, surahModel keeps its earlier value, so the icon reflects
                // that earlier surah, or is left untouched if there is none.
                if (surahModel != null) {
                    if (dbHelper.isFavorite(surahModel.file)) {
                        ivLike.setImageResource(R.drawable.ic_like);
                    } else {
                        ivLike.setImageResource(R.drawable.ic_unlike);
                    }
                }
            });
            
            try {
                
                
                // When the connection comes up while the player is already playing, the transport
                // controls are shown.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ServiceOnline.exoPlayer != null) {
                            if (ServiceOnline.exoPlayer.isPlaying()) {
                                controls.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            } catch (Exception exception) {
            
            }
            
            // playWhenReady drives the play/pause icon, a rotate animation and isPlay. The
            // play/pause button reads isPlay to decide whether to resume after its ad.
            ServiceOnline.playWhenReady.observe(PlayerOnline.this, b -> {
                if (b) {
                    playPauseButton.setImageResource(R.drawable.ic_state_playing);
                    startAnimation(R.anim.rotate_backward);
                    isPlay = true;
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_state_paused);
                    startAnimation(R.anim.rotate_forward);
                    isPlay = false;
                }
                
                // The play state is passed on to the adapter when one exists; any exception here
                // is swallowed.
                try {
                    if (recyclerView.getAdapter() != null) {
                        ((SurahAdapter) recyclerView.getAdapter()).setPlayWhenReady(b);
                    }
    
                
                } catch (Exception e) {
                
                }
            });
            
            // The total duration sets the seek bar's range, so progress values are in the same
            // unit as timeElapsed and seekTo.
            ServiceOnline.timeTotal.observe(PlayerOnline.this, integer -> {
                seekBar.setMax(integer);
                tvTimeTotal.setText(Utils.format(integer));
            });
            
            ServiceOnline.timeElapsed.observe(PlayerOnline.this, integer -> {
                tvTimeElapsed.setText(Utils.format(integer));
                seekBar.setProgress(integer);
            });
            
            // The spinner is visible only while the service reports buffering.
            ServiceOnline.buffering.observe(PlayerOnline.this, b -> progressBar.setVisibility(b ? View.VISIBLE : View.GONE));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Only drags by the user seek. setProgress from the elapsed-time observer also
                    // reaches onProgressChanged, but with fromUser false, so it does not loop back
                    // into seekTo.
                    if (b) {
                        if (isBound) {
                            serviceOnline.seekTo(i);
                        }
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
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; serviceOnline still points at the last service.
            isBound = false;
        }
    };
    
    /**
     * Stores repeat mode and shuffle. It is created in onCreate before any handler that reads it.
     */
    StorageUtils storageUtils;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView tvTitle, tvDis, tvTimeElapsed, tvTimeTotal;
    ImageView  ivLike;
    
    SeekBar seekBar;
    ImageView btnShuffle, btnPrevious, btnNext, btnRepeat, btn_list;
    LinearLayout llTitle;
    RelativeLayout rvList;
    EditText etSearch;
    /**
     * Everything shown in the list, surahs plus "native" placeholders. filter searches this list,
     * not the service's, so placeholders are searched too.
     */
    ArrayList<SurahItem> surahItemsAds;
    
    
    /**
     * Looks up the views, creates the favorites helper and wires the like, list-toggle and search
     * handlers. It then sets the initial state of the list panel and controls from the player. It
     * must run before the service connects, since the observers write to these fields.
     */
    void getRefs() {
        ivLike = findViewById(R.id.ivLike);
        progressBar = findViewById(R.id.progressBar);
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
        llTitle = findViewById(R.id.llTitle);
        rvList = findViewById(R.id.rvList);
        etSearch = findViewById(R.id.etSearch);
        dbHelper = new DatabaseHelper(this);
        
        // Toggles the current surah in favorites. Adding stores file, title, description and type,
        // and the adapter is refreshed either way. Nothing happens until the service has reported
        // a current surah.
        ivLike.setOnClickListener(view -> {
            if (surahModel != null) {
                if (dbHelper.isFavorite(surahModel.file)) {
                    dbHelper.removeFavorite(surahModel.file);
                    ivLike.setImageResource(R.drawable.ic_unlike);
                    Toast.makeText(this, R.string.toast_favorite_remove, Toast.LENGTH_SHORT).show();
                } else {
                    dbHelper.addFavorite(surahModel.file, surahModel.title, surahModel.description, surahModel.type);
                    ivLike.setImageResource(R.drawable.ic_like);
                    Toast.makeText(this, R.string.toast_favorite_add, Toast.LENGTH_SHORT).show();
                }
                
                adapter.notifyDataSetChanged();
            }
        });
        
        // The button's grey background marks the open panel and is cleared when the panel slides
        // away. The check reads visibility, which stays VISIBLE until a hide animation ends.
        btn_list.setOnClickListener(view -> {
            if (rvList.getVisibility() == View.VISIBLE) {
                hideViewFromTop(rvList);
                btn_list.setBackgroundColor(Color.TRANSPARENT);
                
            } else {
                showViewFromTop(rvList);
                btn_list.setBackgroundColor(Color.parseColor("#C0C0C0"));
                
            }
        });
        
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            
                // The list is filtered again on every keystroke.
                filter(charSequence.toString());
                
            }
            
            @Override
            public void afterTextChanged(Editable editable) {
            
            }
        });
        playPauseButton = findViewById(R.id.btn_toggle);
        controls = findViewById(R.id.controls);
        
        
        // A playing player slides the list in and hides the controls. A paused or stopped player
        // hides the list and shows the controls. With no player yet, the list is shown and the
        // controls hidden.
        if (ServiceOnline.exoPlayer != null) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (ServiceOnline.exoPlayer.isPlaying()) {
                        showViewFromTop(rvList);
                        
                        controls.setVisibility(View.GONE);
                        
                        
                    } else {
                        hideViewFromTop(rvList);
                        
                        controls.setVisibility(View.VISIBLE);
                        
                    }
                }
            });
        } else {
            // This runs inside onCreate before layout, when getHeight() is 0, so the panel appears
            // without sliding.
            showViewFromTop(rvList);
            controls.setVisibility(View.GONE);
        }
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
    }
    
    /**
     * Plays the given view animation on the play/pause button: rotate_backward for playing,
     * rotate_forward for paused.
     */
    private void startAnimation(final int animationResId) {
        Animation animation = AnimationUtils.loadAnimation(this, animationResId);
        playPauseButton.startAnimation(animation);
    }
    
    /**
     * Case-insensitive substring match on titles, with the result handed to adapter.filterList. An
     * empty query matches every item and so restores the full list. A query such as "nat" also
     * keeps the "native" placeholders. A query with no match leaves the adapter on its previous
     * results instead of showing an empty list, and exceptions are swallowed.
     */
    private void filter(String text) {
        try {
            ArrayList<SurahItem> filterdNames = new ArrayList<>();
            
            if (surahItemsAds != null && !surahItemsAds.isEmpty()) {
                for (SurahItem s : surahItemsAds) {
                    if (s.title.toLowerCase().contains(text.toLowerCase())) {
                        filterdNames.add(s);
                    }
                }
                
                if (!filterdNames.isEmpty()) {
                    adapter.filterList(filterdNames);
                }
            }
        } catch (Exception e) {
        
        }
        
    }
    
    /**
     * Makes the view visible, then slides it from one view height above its place down to its
     * place over 500 ms. Going through runOnUiThread lets any thread call this.
     */
    private void showViewFromTop(final View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0);
                animator.setDuration(500); // Adjust the duration as needed
                view.setVisibility(View.VISIBLE);
                animator.start();
            }
        });
    }
    
    /**
     * Slides the view up by its own height over 500 ms and only then sets it INVISIBLE, so it
     * keeps its layout space. Until the animation ends, btn_list and onBackPressed still see it as
     * VISIBLE.
     */
    private void hideViewFromTop(final View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, -view.getHeight());
                animator.setDuration(500); // Adjust the duration as needed
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.INVISIBLE);
                    }
                });
                animator.start();
            }
        });
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        getMenuInflater().inflate(R.menu.player_menu, menu);
        return true;
    }
    
    
    @SuppressLint("InflateParams")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path returns true, so the event counts as handled even for ids not listed here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_settings:
                Utils.launchSettings(this);
                break;
            // The group is checked from the stored mode before the listener is attached, so
            // opening the dialog does not write the mode back. Each pick is stored at once and the
            // repeat icon redrawn; nothing here dismisses the dialog.
            case R.id.item_repeat: {
                Dialog dialog = new Dialog(this);
                View view = getLayoutInflater().inflate(R.layout.dialog_repeat, null, false);
                dialog.setContentView(view);
                
                RadioGroup radioGroup = view.findViewById(R.id.radio_group);
                radioGroup.check(getCheckedId());
                
                radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                    switch (checkedId) {
                        case R.id.rb_all:
                            storageUtils.setRepeat(Consts.REPEAT_ALL);
                            break;
                        case R.id.rb_none:
                            storageUtils.setRepeat(Consts.REPEAT_NONE);
                            break;
                        case R.id.rb_one:
                            storageUtils.setRepeat(Consts.REPEAT_ONE);
                            break;
                    }
                    setRepeatResource();
                });
                dialog.create();
                dialog.show();
                break;
            }
            // Both buttons are set from the stored flag before their listeners are attached, so
            // opening the dialog stores nothing. rb_on stores its checked state and redraws the
            // icon; rb_off stores the opposite of its state.
            case R.id.item_shuffle: {
                Dialog dialog = new Dialog(this);
                View view = getLayoutInflater().inflate(R.layout.dialog_shuffle, null, false);
                dialog.setContentView(view);
                
                RadioButton rb_on = view.findViewById(R.id.rb_on);
                RadioButton rb_off = view.findViewById(R.id.rb_off);
                
                if (storageUtils.getShuffle()) {
                    rb_on.setChecked(true);
                    rb_off.setChecked(false);
                } else {
                    rb_on.setChecked(false);
                    rb_off.setChecked(true);
                }
                
                rb_on.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    storageUtils.setShuffle(isChecked);
                    setShuffleResource();
                });
                
                rb_off.setOnCheckedChangeListener((buttonView, isChecked) -> storageUtils.setShuffle(!isChecked));
                dialog.create();
                dialog.show();
                break;
            }
            case R.id.item_about:
                Utils.launchAbout(this);
                break;
            case R.id.item_share:
                Utils.shareApp(this);
                break;
            case R.id.item_stop:
                // Stop pauses playback if it is set to play (toggle()) and returns the position to
                // the start.
                if (isBound) {
                    if (ServiceOnline.exoPlayer.getPlayWhenReady()) serviceOnline.toggle();
                    serviceOnline.seekTo(0);
                }
                break;
            default:
                break;
        }
        
        return true;
    }
    
    private void setShuffleResource() {
        btnShuffle.setImageResource(storageUtils.getShuffle() ?
                R.drawable.ic_shuffle_enabled : R.drawable.ic_shuffle_disabled);
    }
    
    /**
     * Maps the stored repeat mode to its radio id. Any other value gives -1, which makes
     * RadioGroup.check clear the selection.
     */
    private int getCheckedId() {
        switch (storageUtils.getRepeat()) {
            case Consts.REPEAT_NONE:
                return R.id.rb_none;
            case Consts.REPEAT_ONE:
                return R.id.rb_one;
            case Consts.REPEAT_ALL:
                return R.id.rb_all;
            default:
                return -1;
        }
    }
    
    /**
     * Sets up the screen. The list holder and StorageUtils come first, getRefs looks up the views,
     * then the transport buttons are wired and the repeat and shuffle icons are drawn from stored
     * settings. The service is started and bound later, in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_offline);
        
        
        surahItemsAds = new ArrayList<>();
        
        
        storageUtils = new StorageUtils(this);
        getRefs();
        // make() stops current audio and end() moves to the previous surah if bound. The try
        // swallows any failure of stopPlay, such as serviceOnline not being set yet.
        btnPrevious.setOnClickListener(view -> {
            ApplovinUtils.ShowInterstitial(this, new ApplovinUtils.onrun() {
                @Override
                public void make() {
                    try {
                        serviceOnline.stopPlay();
                    } catch (Exception e) {
                    
                    }
                }
                
                @Override
                public void end() {
                    if (isBound) {
                        serviceOnline.previousSurah();
                    }
                }
            });
        });
        // make() records in allow whether audio was playing and stops it. end() calls toggle only
        // when it was not playing, so a tap while playing leaves playback stopped, and a tap while
        // paused toggles it back on.
        playPauseButton.setOnClickListener(view -> {
            ApplovinUtils.ShowInterstitial(this, new ApplovinUtils.onrun() {
                @Override
                public void make() {
                    // Remember whether playback was running before the ad stopped it
                    if (isPlay) allow = true;
                    else allow = false;
                    
                    serviceOnline.stopPlay();
                }
                
                @Override
                public void end() {
                    if (isBound && !allow) {
                        serviceOnline.toggle();
                        allow = false;
                    }
                }
            });
        });
        // Same pattern as previous: stop in make(), then nextSurah in end() if bound.
        btnNext.setOnClickListener(view -> {
            ApplovinUtils.ShowInterstitial(this, new ApplovinUtils.onrun() {
                @Override
                public void make() {
                    serviceOnline.stopPlay();
                }
                
                @Override
                public void end() {
                    if (isBound) {
                        serviceOnline.nextSurah();
                    }
                }
            });
        });
        // Flips the stored shuffle flag and redraws the icon from the stored value.
        btnShuffle.setOnClickListener(view -> {
            if (storageUtils.getShuffle()) {
                storageUtils.setShuffle(false);
                setShuffleResource();
            } else {
                storageUtils.setShuffle(true);
                setShuffleResource();
            }
        });
        
        // Cycle repeat mode: all -> one -> none -> all
        btnRepeat.setOnClickListener(view -> {
            if (storageUtils.getRepeat() == Consts.REPEAT_ALL) {
                storageUtils.setRepeat(Consts.REPEAT_ONE);
            } else if (storageUtils.getRepeat() == Consts.REPEAT_ONE) {
                storageUtils.setRepeat(Consts.REPEAT_NONE);
            } else if (storageUtils.getRepeat() == Consts.REPEAT_NONE) {
                storageUtils.setRepeat(Consts.REPEAT_ALL);
            }
            
            setRepeatResource();
        });
        
        
        // Icons start from the stored settings, not from any service state.
        setRepeatResource();
        setShuffleResource();
        // Given this activity and the player_adContainer view; the instance is not kept in a
        // field.
        new BannerAdManager(
                this,
                findViewById(R.id.player_adContainer)
        );
    }
    
    /**
     * Any stored value other than the three modes leaves the icon unchanged.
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
            default:
                break;
        }
    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
        
        
        Intent intent = new Intent(this, ServiceOnline.class);
        try {
            // The service is started in the foreground only on API 26+ and only when notifications
            // are permitted, as they are below API 33, which has no such permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        || checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    ContextCompat.startForegroundService(this, intent);
                }
            }
            
            
            bindService(intent, connection, BIND_AUTO_CREATE);
            
        } catch (Exception e) {
            // If starting or binding throws, the service is only started again: in the foreground
            // where allowed, otherwise as a plain service. No binding is tried, so isBound stays
            // false and the bound-only actions do nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)) {
                ContextCompat.startForegroundService(this, intent);
            } else {
                startService(intent);
            }
        }
        
        
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection made in onStart is let go when the screen goes away.
        if (isBound) {
            unbindService(connection);
            isBound = false;
        }
    }
    
    /**
     * Static, so it outlives this activity instance. It is set only in onServiceConnected, and the
     * ad make() callbacks use it without checking isBound.
     */
    public static ServiceOnline serviceOnline;
    SurahAdapter adapter;
    /**
     * Set by the play/pause ad's make() to whether audio was playing, and read by its end().
     */
    boolean allow = false;
    /**
     * Copy of the last playWhenReady value from the service.
     */
    boolean isPlay = false;
    /**
     * Read by onSurahSelected and the connection callback.
     */
    public LinearLayout controls;
    private ImageView playPauseButton;
    
    @Override
    public void onSurahSelected(SurahItem surah) {
        Log.d("ServiceOnline", "onSurahSelected: ");
        if (!Utils.checkNetworkConnectivity(this)) {
            Utils.showDialogInternet(this);
            return;
        } else {
            ApplovinUtils.ShowInterstitial(this, new ApplovinUtils.onrun() {
                @Override
                public void make() {
                    serviceOnline.stopPlay();
                }
                
                @Override
                public void end() {
                    if (isBound) {
                        serviceOnline.play(surah);
                    }
                }
            });
            
        }
        if (controls != null) {
            controls.setVisibility(View.VISIBLE);
        }
        
    }
    
    SurahItem surahModel;
    
    @Override
    public void onSurahLongClicked(View view, SurahItem surah) {
        SurahItem localItem = null;
        try {
            List<SurahItem> surahList = new ArrayList<>();
            String loadedJSON = loadJSONFromAsset("offline/playlist.json");
            JSONObject jsonObject = new JSONObject(loadedJSON);
            JSONArray itemsArray = jsonObject.getJSONArray("items");
            
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject itemObj = itemsArray.getJSONObject(i);
                SurahItem surahItem = SurahItem.fromJson(itemObj);
                surahList.add(surahItem);
            }
            
            for (SurahItem item : surahList) {
                if (item.title.equals(surah.title)) {
                    if (item.description.equals(surah.description)) {
                        localItem = item;
                        break; // Exit the loop if it's found
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (localItem != null) {
            showSurahMenu(view, localItem);
        }
        
    }
    
    /**
     * Reads the asset in one read into a buffer sized by available() and decodes it as UTF-8. It
     * returns null if the asset can't be opened or read.
     */
    public String loadJSONFromAsset(String filename) {
        String json = null;
        try {
            InputStream is = getAssets().open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
    
    
    /**
     * Works on the matched local item, not the row's item. The listener returns false for every
     * choice.
     */
    private void showSurahMenu(View view, SurahItem surahItem) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.surah_popup);
        popup.show();
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.item_share:
                    share(surahItem);
                    break;
                case R.id.item_track_info:
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(surahItem.title);
                    builder.setMessage(surahItem.description);
                    builder.create().show();
                    break;
                case R.id.item_set_ring:
                    setAsRingtone(surahItem, PlayerOnline.this);
                    break;
                case R.id.item_set_notif:
                    setAsNotification(surahItem, PlayerOnline.this);
                    break;
                case R.id.item_set_alarm:
                    setAsAlarm(surahItem, PlayerOnline.this);
                    break;
                default:
                    break;
            }
            return false;
        });
        
    }
    
    private void share(SurahItem surahItem) {
        try {
            // Every file in the app's external cache directory is deleted before the copy. Only
            // the file being shared remains there afterwards; the ringtone, notification and
            // alarm copies in the external files directory stay.
            File cacheDir = new File(String.valueOf(getExternalCacheDir()));
            for (File f : cacheDir.listFiles()) {
                f.delete();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The asset is copied under its own file name, overwriting any earlier copy. Receivers
        // read it through the app's FileProvider.
        File outputFile = new File(this.getExternalCacheDir(), surahItem.file);
        try {
            InputStream inputStream = getAssets().open("offline/" + surahItem.file);
            OutputStream outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            outputStream.close();
            // getUriForFile throws unless a FileProvider with this authority is declared and its
            // paths cover the external cache directory.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", outputFile);
            ShareCompat.IntentBuilder.from(this)
                    .setStream(uri)
                    .setType("audio/mpeg")
                    .setChooserTitle("Share via...")
                    .startChooser();
        } catch (Exception e) {
            Toast.makeText(this, "This devices doesn't allow ringtone modifications", Toast.LENGTH_SHORT).show();
        }
        
        
    }
    
    private void setAsRingtone(SurahItem surahItem, Context context) {
        if (!PermissionManager.hasPermissions(context)) {
            PermissionManager.requestPermissions(context);
            return;
        }
        File outputFile = new File(context.getExternalFilesDir(null), surahItem.file);
        
        try {
            InputStream inputStream = context.getAssets().open("offline/" + surahItem.file);
            OutputStream outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            Toast.makeText(context, "This devices doesn't allow ringtone modifications", Toast.LENGTH_SHORT).show();
            return;
            
        }
        Uri uri = Uri.fromFile(outputFile);
        
        // From API 23, changing system sound defaults needs the write-settings grant. Without it,
        // this app's page of that settings screen opens and nothing is set, so the user must retry
        // afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                Toast.makeText(context, surahItem.title + " Set as ringtone", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            }
        } else {
            // Below API 23 no grant is checked, and the default is written directly.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(context, surahItem.title + " set as ringtone", Toast.LENGTH_SHORT).show();
        }
        
    }
    
    /**
     * Same steps as setAsRingtone, for the default notification sound. The copy uses the same file
     * name, so ringtone, notification and alarm copies of one surah share a single file.
     */
    private void setAsNotification(SurahItem surahItem, Context context) {
        if (!PermissionManager.hasPermissions(context)) {
            PermissionManager.requestPermissions(context);
            return;
        }
        File outputFile = new File(context.getExternalFilesDir(null), surahItem.file);
        
        try {
            InputStream inputStream = context.getAssets().open("offline/" + surahItem.file);
            OutputStream outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            Toast.makeText(context, "This devices doesn't allow ringtone modifications", Toast.LENGTH_SHORT).show();
            return;
            
        }
        Uri uri = Uri.fromFile(outputFile);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                Toast.makeText(context, surahItem.title + " Set as ringtone", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            }
        } else {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
            Toast.makeText(context, surahItem.title + " set as ringtone", Toast.LENGTH_SHORT).show();
        }
        
    }
    
    /**
     * Same steps again, for the default alarm sound.
     */
    private void setAsAlarm(SurahItem surahItem, Context context) {
        if (!PermissionManager.hasPermissions(context)) {
            PermissionManager.requestPermissions(context);
            return;
        }
        File outputFile = new File(context.getExternalFilesDir(null), surahItem.file);
        
        try {
            InputStream inputStream = context.getAssets().open("offline/" + surahItem.file);
            OutputStream outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            Toast.makeText(context, "This devices doesn't allow ringtone modifications", Toast.LENGTH_SHORT).show();
            return;
            
        }
        Uri uri = Uri.fromFile(outputFile);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                Toast.makeText(context, surahItem.title + " Set as ringtone", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            }
        } else {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
            Toast.makeText(context, surahItem.title + " set as ringtone", Toast.LENGTH_SHORT).show();
        }
        
    }
}
