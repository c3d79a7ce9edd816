/*
 * Adapter for the surah list that mixes surah rows with ad rows, marks favourites through
 * DatabaseHelper and highlights the selected entry. A list item titled "native" is an ad slot
 * (type 1, never bound); any other non-null item is a VHSurah row (type 2). onItemSelected sets
 * the highlighted index and setPlayWhenReady the play state, and both trigger a full rebind;
 * filterList swaps in a new list. Taps go to onSurahSelected and long presses to
 * onSurahLongClicked on the callback.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.App;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.R;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.Utils;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.callbacks.CallbackSurah;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.database.DatabaseHelper;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.models.SurahItem;

import java.util.ArrayList;

public class SurahAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    CallbackSurah callbackSurah;
    ArrayList<SurahItem> list = new ArrayList<>();
    /**
     * Position in the current list of the highlighted row; -1 means none. Only onItemSelected sets
     * it.
     */
    int selectedItem = -1;
    private DatabaseHelper dbHelper;
    private final static String TAG = "SurahAdapter";
    private Boolean isPlaying = false;


    public SurahAdapter(Context context, ArrayList<SurahItem> list, CallbackSurah callbackSurah) {
        this.context = context;
        this.callbackSurah = callbackSurah;
        this.list = list;
        dbHelper = new DatabaseHelper(context);

    }

    /**
     * Replaces the backing list reference and redraws every row; selectedItem keeps its old index.
     */
    public void filterList(ArrayList<SurahItem> filteredList) {
        list = filteredList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 gets a surah row; types 1 and 0 both get the ad holder.
        if (viewType == 2) {
            return VHSurah.getInstance(context, parent);
        } else {
            return VHAd.getInstance(context, parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ad slots carry no data to bind.
        if (getItemViewType(position) == 1) return;
        SurahItem item = list.get(position);

        if (holder instanceof VHSurah) {
            VHSurah vhSurah = (VHSurah) holder;
            // Favourites are keyed by item.file, so two entries with the same file share one heart
            // state.
            if (dbHelper.isFavorite(item.file)) {
                vhSurah.ivLike.setImageResource(R.drawable.ic_like);
            } else {
                vhSurah.ivLike.setImageResource(R.drawable.ic_unlike);
            }

            vhSurah.ivLike.setOnClickListener(view -> {
                // Reads the database again on each tap rather than the bind-time state, so the
                // toggle follows the stored value.
                if (dbHelper.isFavorite(item.file)) {
                    dbHelper.removeFavorite(item.file);
                    vhSurah.ivLike.setImageResource(R.drawable.ic_unlike);
                    Toast.makeText(context, R.string.toast_favorite_remove, Toast.LENGTH_SHORT).show();
                } else {
                    dbHelper.addFavorite(item.file, item.title, item.description, item.type);
                    vhSurah.ivLike.setImageResource(R.drawable.ic_like);
                    Toast.makeText(context, R.string.toast_favorite_add, Toast.LENGTH_SHORT).show();
                }
            });

            // In the favourites view the title gets a suffix from item.type: "URI" shows
            // "(Online)", and anything else, null included, shows "(Offline)".
            if (App.getInstance().nameOfButtonClick.equals(Utils.FAVORITE)) {
                if ("URI".equals(item.type)) vhSurah.tvTitle.setText(item.title + " (Online)");
                else vhSurah.tvTitle.setText(item.title + " (Offline)");
            } else vhSurah.tvTitle.setText(item.title);

            // Android only scrolls a marquee-ellipsized TextView while it is selected.
            vhSurah.tvTitle.setSelected(true);

            vhSurah.rootLayout.setOnClickListener(view -> {
                if (callbackSurah != null) callbackSurah.onSurahSelected(item);
            });

            vhSurah.rootLayout.setOnLongClickListener(view -> {
                callbackSurah.onSurahLongClicked(view, item);
                return true;
            });

            // Highlighted row: translucent yellow background, black text. The icon stays hidden,
            // but its drawable still follows isPlaying: the paused image while playing, the
            // playing image otherwise.
            if (selectedItem != -1 && selectedItem == position) {
                vhSurah.rootLayout.setBackgroundColor(Color.parseColor("#90FFD000"));
                vhSurah.tvTitle.setTextColor(Color.parseColor("#000000"));

                vhSurah.ivIcon.setVisibility(View.GONE);

                if (isPlaying) {
                    vhSurah.ivIcon.setImageResource(R.drawable.ic_state_paused_round);
                } else {
                    vhSurah.ivIcon.setImageResource(R.drawable.ic_state_playing_round);
                }

            } else {
                // Recycled holders may carry an old highlight, so the background is reset to
                // transparent here.
                vhSurah.ivIcon.setVisibility(View.GONE);

                vhSurah.rootLayout.setBackgroundColor(Color.TRANSPARENT);
                vhSurah.tvTitle.setTextColor(Color.parseColor("#000000"));
            }

        }

    }


    /**
     * Matches on both title and file and takes the first hit; if nothing matches, the old
     * selection stays and no rebind happens.
     */
    public void onItemSelected(SurahItem surahItem) {

        if (list == null) return;

        for (int i = 0; i < list.size(); i++) {
            SurahItem item = list.get(i);

            if (item != null && item.title.equals(surahItem.title) && item.file.equals(surahItem.file)) {
                selectedItem = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // Example: title "native" gives 1, any other title gives 2, and a null item gives 0.
        if (list != null && list.get(position) != null && list.get(position).title.equals("native")) {
            return 1;
        } else if (list != null && list.get(position) != null) {
            return 2;
        }
        return 0;
    }

    /**
     * Stores the play state and rebinds only when a row is highlighted, since only that row shows
     * it.
     */
    public void setPlayWhenReady(Boolean playWhenReady) {
        try {
            isPlaying = playWhenReady;
            if (selectedItem != -1) notifyDataSetChanged();
        } catch (Exception exception) {
        }
    }
}
