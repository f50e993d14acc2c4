/*
 * Binds asset rows into the shared RowHolder layout and starts AssetDetails when a row is tapped.
 * The list is read, not copied, so changes to it show only after the owner notifies the adapter.
 */
package com.sellaza.asset_management.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sellaza.asset_management.AssetDetails;
import com.sellaza.asset_management.pojo.AssetPojo;

import java.util.List;

/**
 * Lists assets; tapping a row opens AssetDetails with that asset's JSON as the extra "data".
 */
public class AssetAdapter extends RecyclerView.Adapter<RowHolder> {
    private final Context context;
    private final List<AssetPojo> list;
    private final Activity act;

    public AssetAdapter(Context context, List<AssetPojo> list, Activity act) {
        this.context = context;
        this.list = list;
        this.act = act;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        final AssetPojo asset = list.get(position);
        // The second line joins four fields; a laptop in use costing 1200 shows as "Laptop | In
        // use", then a line starting "Cost: 1200   Arrived: ".
        holder.bind(context, asset.getName(), asset.getSubcategory() + " | " + asset.getStatus()
                + "\nCost: " + asset.getCost() + "   Arrived: " + asset.getArrivalDate(), asset.getImagePath());
        // A new listener is set on every bind, so a recycled row opens the asset now bound to it,
        // not one it showed earlier.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(act, AssetDetails.class);
                // The asset travels as the text of its JSON object, which AssetDetails receives
                // under "data".
                i.putExtra("data", asset.getJson().toString());
                act.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
