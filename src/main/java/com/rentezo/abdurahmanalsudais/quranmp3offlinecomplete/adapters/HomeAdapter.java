/*
 * RecyclerView adapter for the home grid: each non-null HomeItem becomes a VHHome row showing its
 * icon and title, and a tap reports the row position to CallbackHome. View type 2 marks a non-null
 * item and type 1 a null one.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.callbacks.CallbackHome;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.models.HomeItem;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<HomeItem> list = new ArrayList<>();
    Context context;
    CallbackHome callbackHome;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list appear
     * after a notify call.
     */
    public HomeAdapter(Context context, CallbackHome callbackHome, ArrayList<HomeItem> list) {
        this.callbackHome = callbackHome;
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 and every type other than 1 build a VHHome.
        switch (viewType) {
            case 1:
                return null;
            case 2:
                return VHHome.getInstance(context, parent);
            default:
                return VHHome.getInstance(context, parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        HomeItem item = list.get(position);

        if (holder instanceof VHHome) {
            VHHome vhHome = (VHHome) holder;

            // Reports the position captured at this bind; the tap is dropped when no callback was
            // given.
            vhHome.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callbackHome != null)
                        callbackHome.onClick(position);
                }
            });

            vhHome.ivImage.setImageResource(item.icon);
            vhHome.tvTitle.setText(item.title);
        }

    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // Example: a list [item, null] gives view types 2 and 1.
        if (list != null && list.get(position) != null) {
            return 2;
        }
        return 1;
    }


}
