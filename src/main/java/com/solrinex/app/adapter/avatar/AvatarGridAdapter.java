/*
 * Shows a RecyclerView grid from a raw list whose elements are Integer drawable ids. Each bind
 * sets the cell's image and attaches a click listener that reads the id at the bound position. The
 * listener forwards the view, the id and the position to mOnItemClickListener when one is set.
 */
package com.solrinex.app.adapter.avatar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinex.app.R;

import java.util.List;

/**
 * Grid of drawable ids. Cell taps go to an optional listener with the drawable id.
 */
public class AvatarGridAdapter extends RecyclerView.Adapter {
    public Context ctx;
    /**
     * Raw list: each element is cast to Integer at bind and at tap, so an element of any other
     * type throws ClassCastException.
     */
    public List items;
    public interface OnItemClickListener {
        void onItemClick(View view, Integer obj, int position);
    }

    /**
     * When null, taps do nothing. It can be set after binding, because onClick reads this field at
     * tap time.
     */
    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AvatarGridAdapter(Context context, List items) {
        this.items = items;
        ctx = context;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Always true here, since onCreateViewHolder creates only OriginalViewHolder.
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;
            view.image.setImageResource((Integer) items.get(position));
            // A new listener is attached on every bind, replacing the one from the holder's
            // previous position.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, (Integer) items.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list's size, so changes to the list must be followed by a notify
        // call.
        return items.size();
    }
}
