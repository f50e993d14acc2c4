package com.sellaza.asset_management.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sellaza.asset_management.R;
import com.sellaza.asset_management.others.Common;

/**
 * One list row (layout row): a photo, a name and a line of details.
 */
class RowHolder extends RecyclerView.ViewHolder {
    final ImageView image;
    final TextView name, details;

    RowHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row, parent, false));
        image = itemView.findViewById(R.id.image);
        name = itemView.findViewById(R.id.name);
        details = itemView.findViewById(R.id.details);
    }

    /**
     * The photo is loaded from Common.url + imagePath only when the server gave a path; else the
     * placeholder stays.
     */
    void bind(Context context, String nameText, String detailsText, String imagePath) {
        name.setText(nameText);
        details.setText(detailsText);
        if (imagePath != null && !imagePath.equals("")) {
            Glide.with(context).load(Common.url + imagePath).into(image);
        } else {
            image.setImageResource(R.drawable.photo);
        }
    }
}
