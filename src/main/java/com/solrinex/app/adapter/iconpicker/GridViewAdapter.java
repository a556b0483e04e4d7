/*
 * Fills icon picker cells from ImageItem objects through ArrayAdapter. getView reuses the recycled
 * row or inflates the layout id given to the constructor, then sets that item's bitmap and title.
 * The layout must contain views with the ids image and text.
 */
package com.solrinex.app.adapter.iconpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinex.app.R;
import com.solrinex.app.model.iconpicker.ImageItem;

import java.util.ArrayList;

/**
 * Icon picker cells: the item's bitmap and title, in the given cell layout.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {
    public int layoutResourceId;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; without a view holder, both views are looked up again
        // on each call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        // getItem comes from ArrayAdapter, indexing the data list given to the constructor.
        ImageItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.image)).setImageBitmap(item.getImage());
        ((TextView) row.findViewById(R.id.text)).setText(item.getTitle());
        return row;
    }
}
