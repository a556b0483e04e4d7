/*
 * Shows Sorteo draw results in RecyclerView rows inflated from sorteos_row, setting four text
 * views from each Sorteo's getters. The rows take no taps, so the adapter holds no listener. The
 * list is kept by reference and read at bind time, so its contents when the adapter is notified
 * decide what is shown.
 */
package com.solrinex.app.adapter.sorteos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinex.app.R;
import com.solrinex.app.model.sorteos.Sorteo;

import java.util.List;

/**
 * Draw result rows: lottery name and its first, second and third numbers.
 */
public class SorteosAdapter extends RecyclerView.Adapter {
    public Context ctx;
    /**
     * Raw list: each element is cast to Sorteo at bind, so any other type throws
     * ClassCastException.
     */
    public List items;

    public SorteosAdapter(Context context, List items) {
        // Kept by reference; the fragment refills the same list and notifies the adapter.
        this.items = items;
        ctx = context;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        /**
         * The four views are looked up once per holder and reused on every rebind.
         */
        public TextView loteria, primera, segunda, tercera;

        public OriginalViewHolder(View v) {
            super(v);
            loteria = (TextView) v.findViewById(R.id.loteria);
            primera = (TextView) v.findViewById(R.id.primera);
            segunda = (TextView) v.findViewById(R.id.segunda);
            tercera = (TextView) v.findViewById(R.id.tercera);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sorteos_row, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Always true, since onCreateViewHolder returns only OriginalViewHolder.
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;
            // All four fields come from the same Sorteo, so a row never mixes two results.
            Sorteo sorteo = (Sorteo) items.get(position);
            view.loteria.setText(sorteo.getLoteria());
            view.primera.setText(sorteo.getPrimera());
            view.segunda.setText(sorteo.getSegunda());
            view.tercera.setText(sorteo.getTercera());
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows.
        return items.size();
    }
}
