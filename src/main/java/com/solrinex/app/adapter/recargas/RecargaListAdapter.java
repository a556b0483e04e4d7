/*
 * Shows a caller-supplied list of Recarga rows with carrier, amount and phone, plus a status icon.
 * Tapping or long-pressing a row asks RecargaMaster to void that recharge by id. The adapter keeps
 * the given list by reference, so the caller owns it and must refresh the adapter after changing
 * it.
 */
package com.solrinex.app.adapter.recargas;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinex.app.R;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.recargas.RecargaMaster;
import com.solrinex.app.model.recargas.Recarga;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

public class RecargaListAdapter extends RecyclerView.Adapter {
    /**
     * Set only by the constructor. Both the binding code and the click listeners read it, so it
     * must hold Recarga objects.
     */
    public List items;
    public class Holder extends RecyclerView.ViewHolder {
        public TextView compania, monto, telefono;
        public ImageView estatus;
        public Holder(View itemView) {
            super(itemView);
            this.compania = itemView.findViewById(R.id.compania);
            this.monto = itemView.findViewById(R.id.monto);
            this.telefono = itemView.findViewById(R.id.telefono);
            this.estatus = itemView.findViewById(R.id.img_estatus);
            // At tap time, the row's current layout position is looked up in items, so the id sent
            // is the one for the recharge now shown in that row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getLayoutPosition();
                    Recarga item = (Recarga) items.get(pos);
                    RecargaMaster.requestVoid(item.getId());
                }
            });

            // Sends the same void request as a tap. Returning true marks the long press as
            // consumed, so the tap listener does not also fire for it.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = getLayoutPosition();
                    Recarga item = (Recarga) items.get(pos);
                    RecargaMaster.requestVoid(item.getId());
                    return true;
                }
            });
        }
    }
    public RecargaListAdapter(List newItems) {
        this.items = newItems;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((Holder) holder, position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recargas_modal_list_row, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }
    /**
     * The phone text is set twice with the same value, which leaves the same result as setting it
     * once.
     */
    public void onBindViewHolder(Holder holder, int position) {
        Recarga item = (Recarga) items.get(position);
        holder.compania.setText(item.getCompania());
        holder.monto.setText(item.getMonto());
        holder.telefono.setText(item.getTelefono());
        holder.telefono.setText(item.getTelefono());

        // Iconics is initialised with the application context and the Google Material font is
        // registered on every bind, before any status drawable is built.
        Iconics.init(App.context());
        Iconics.registerFont(new GoogleMaterial());
        // The flags are tested in the order sent, void, pending, so an item flagged both sent and
        // void shows the check mark. If no flag is set, the background is left as it was, and a
        // recycled holder then keeps the previous row's icon.
        if (item.isSent())
            holder.estatus.setBackground(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_check).color(Color.LTGRAY).actionBar());
        else if (item.isVoid())
            holder.estatus.setBackground(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_times).color(Color.LTGRAY).actionBar());
        else if (item.isPending())
            holder.estatus.setBackground(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_clock).color(Color.LTGRAY).actionBar());
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
}
