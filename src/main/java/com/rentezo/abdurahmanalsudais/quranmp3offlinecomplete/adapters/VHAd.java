/*
 * View holder for ad slots in the surah list: it inflates item_ad and hides its ad container, so
 * these rows show no ad content.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.R;

public class VHAd extends RecyclerView.ViewHolder {
    public LinearLayout mediumAdContainer;

    public VHAd(@NonNull View itemView, Context context) {
        super(itemView);

        mediumAdContainer = itemView.findViewById(R.id.id_adContainer);

        // The ad container is always hidden
        mediumAdContainer.setVisibility(View.GONE);
    }

    /**
     * Inflated with attachToRoot false because RecyclerView attaches the view itself.
     */
    public static VHAd getInstance(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ad, parent, false);
        return new VHAd(view, context);
    }
}
