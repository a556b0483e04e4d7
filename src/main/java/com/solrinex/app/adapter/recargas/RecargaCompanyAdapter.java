/*
 * Shows RecargaCompany objects in RecyclerView cells inflated from recargas_company_row, each with
 * the company's logo and name. Each bind attaches a click listener that passes the cell's view,
 * its RecargaCompany and its position to mOnItemClickListener when one is set. The list is held by
 * reference, so its contents at notify time decide what is shown.
 */
package com.solrinex.app.adapter.recargas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinex.app.R;
import com.solrinex.app.model.recargas.RecargaCompany;

import java.util.List;

/**
 * Carrier grid cells: logo and name. Cell taps go to an optional listener.
 */
public class RecargaCompanyAdapter extends RecyclerView.Adapter {
    public Context ctx;
    /**
     * Raw list: elements are cast to RecargaCompany at bind and at tap, so any other type throws
     * ClassCastException.
     */
    public List items;
    public interface OnItemClickListener {
        void onItemClick(View view, RecargaCompany obj, int position);
    }

    /**
     * Read at tap time, so a listener set after the cells were bound still receives taps; when it
     * is null, taps are ignored.
     */
    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public RecargaCompanyAdapter(Context context, List items) {
        this.items = items;
        ctx = context;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            title = (TextView) v.findViewById(R.id.title);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recargas_company_row, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Always true, since onCreateViewHolder creates only OriginalViewHolder.
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;
            RecargaCompany company = (RecargaCompany) items.get(position);
            // getImage supplies a drawable resource id, since it goes straight to
            // setImageResource.
            view.image.setImageResource(company.getImage());
            view.title.setText(company.getName());
            // A fresh listener per bind replaces the one the recycled cell had for its earlier
            // position.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, (RecargaCompany) items.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 cells.
        return items.size();
    }
}
