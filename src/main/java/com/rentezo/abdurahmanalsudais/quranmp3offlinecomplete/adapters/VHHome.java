/*
 * View holder for home grid cells, built from item_new_home. It exposes the root view for clicks,
 * plus the icon and title views that HomeAdapter fills.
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

public class VHHome extends RecyclerView.ViewHolder {
    public View rootLayout;
    public ImageView ivImage;
    public TextView tvTitle, tvSubtitle;


    /**
     * Views are looked up once per holder, so each bind reuses these references instead of calling
     * findViewById again.
     */
    public VHHome(@NonNull View itemView) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.root_layout);
        tvTitle = itemView.findViewById(R.id.tvTitle);
        ivImage = itemView.findViewById(R.id.imageView);
    }

    /**
     * Returns the base type; HomeAdapter checks instanceof VHHome before it touches the fields.
     */
    public static RecyclerView.ViewHolder getInstance(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_home, parent, false);
        return new VHHome(view);
    }

}
