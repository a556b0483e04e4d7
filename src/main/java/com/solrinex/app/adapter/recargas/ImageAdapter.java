/*
 * Gives a fixed six-cell list of carrier logos from a static array of drawable ids, where a
 * position is both the array index and the item id. getView reuses the recycled view or inflates
 * the dialog item layout, then sets the logo at that position.
 */
package com.solrinex.app.adapter.recargas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solrinex.app.R;

/**
 * The six carrier logos, in the order RecargaMaster.selectCompany maps the positions: claro,
 * orange, viva, tricom, digicel, natcom.
 */
public class ImageAdapter extends BaseAdapter {
    /**
     * The array order is the position contract shared with RecargaMaster.selectCompany, so
     * reordering it changes which carrier a tap selects.
     */
    public static final int[] images = {
            R.drawable.telefonica_claro, R.drawable.telefonica_orange, R.drawable.telefonica_viva,
            R.drawable.telefonica_tricom, R.drawable.telefonica_digicel, R.drawable.telefonica_natcom};

    public Context ctx;

    public ImageAdapter(Context context) {
        ctx = context;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable id as a boxed Integer, not an image.
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, since the array never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item layout's root must be an ImageView, because the whole view is cast to one.
        ImageView image = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(ctx).inflate(R.layout.recargas_telefonicas_dialog_item, parent, false));
        image.setImageResource(images[position]);
        return image;
    }
}
