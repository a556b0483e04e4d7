/*
 * Shows a report of Recarga entries in a RecyclerView, one row per recharge with carrier, amount
 * and date. The caller passes in the list and a Context when constructing the adapter.
 */
package com.solrinex.app.adapter.recargas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinex.app.R;
import com.solrinex.app.model.recargas.Recarga;

import java.util.ArrayList;
import java.util.List;

public class RecargaReporteAdapter extends RecyclerView.Adapter {
    public Context ctx;
    /**
     * The empty list is only a default. The constructor replaces it with the caller's list, kept
     * by reference, so a null argument makes getItemCount throw.
     */
    public List items = new ArrayList();
    public interface OnItemClickListener {
    }

    public RecargaReporteAdapter(Context context, List items) {
        this.items = items;
        ctx = context;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView compania, monto, fecha;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            compania = (TextView) v.findViewById(R.id.txt_compania);
            monto = (TextView) v.findViewById(R.id.txt_monto);
            fecha = (TextView) v.findViewById(R.id.txt_fecha);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.recargas_reporte_row, parent, false);
        RecyclerView.ViewHolder vh = new OriginalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only produces OriginalViewHolder, so this branch runs for every row.
        // Any other holder type would be left unbound.
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            // Elements must be Recarga. Each bind rewrites all three text views, so recycled rows
            // show only the current item's data.
            Recarga recarga = (Recarga) items.get(position);

            view.compania.setText(recarga.getCompania());
            view.monto.setText(recarga.getMonto());
            view.fecha.setText(recarga.getFecha());

            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
