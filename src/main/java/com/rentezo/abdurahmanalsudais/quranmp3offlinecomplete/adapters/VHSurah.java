/*
 * View holder for one surah row from item_surah. It exposes the root view for click and long-click
 * handling, plus the title, the play-state icon and the favourite heart that SurahAdapter binds.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.R;

public class VHSurah extends RecyclerView.ViewHolder {
    public View rootLayout;
    public ImageView ivIcon;
    public TextView tvTitle, tvSubtitle;
    public ImageView ivLike;


    /**
     * Each view is looked up once here, so SurahAdapter's binds reuse the same references when
     * rows are recycled.
     */
    public VHSurah(@NonNull View itemView) {
        super(itemView);

        rootLayout = itemView.findViewById(R.id.root_layout);
        tvTitle = itemView.findViewById(R.id.tv_title);
        ivIcon = itemView.findViewById(R.id.imageview);
        ivLike = itemView.findViewById(R.id.ivLike);
    }

    /**
     * Inflated with attachToRoot false; RecyclerView attaches the row itself.
     */
    public static RecyclerView.ViewHolder getInstance(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_surah, parent, false);
        return new VHSurah(view);
    }

}
