/*
 * Shows the shared static list CuadrePagosDeuda.items in a RecyclerView, one row per
 * CuadrePagoDeuda with its value and date, built from the cuadre_pagos_deudas_row layout.
 */
package com.solrinex.app.adapter.cuadre;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinex.app.R;
import com.solrinex.app.helper.cuadre.CuadrePagosDeuda;
import com.solrinex.app.model.cuadre.CuadrePagoDeuda;

import java.util.List;

public class CuadrePagosDeudaAdapter extends RecyclerView.Adapter {
    /**
     * The reference is read once, when the adapter is built: later changes to that same list
     * appear after a refresh, but if the static field is reassigned, this adapter keeps the old
     * list.
     */
    public List items = CuadrePagosDeuda.items;
    public class Holder extends RecyclerView.ViewHolder {
        public TextView valor, fecha;
        public Holder(View itemView) {
            super(itemView);
            this.valor = itemView.findViewById(R.id.valor);
            this.fecha = itemView.findViewById(R.id.fecha);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView calls this untyped overload. The cast works because onCreateViewHolder only
        // ever returns a Holder.
        onBindViewHolder((Holder) holder, position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cuadre_pagos_deudas_row, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }
    public void onBindViewHolder(Holder holder, int position) {
        // Every element must be a CuadrePagoDeuda, or the cast throws ClassCastException.
        CuadrePagoDeuda item = (CuadrePagoDeuda) items.get(position);
        holder.valor.setText(item.getValor());
        holder.fecha.setText(item.getFecha());
    }
    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }
}
