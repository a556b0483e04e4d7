/*
 * Lists Contacto objects in RecyclerView rows inflated from contactos_row, showing each contact's
 * name. Each bind also attaches a click listener that passes the row's view, its Contacto and its
 * position to the optional mOnItemClickListener. The list is kept by reference, so the rows
 * reflect whatever the list holds when the adapter is notified.
 */
package com.solrinex.app.adapter.contactos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinex.app.R;
import com.solrinex.app.model.Contacto;

import java.util.List;

/**
 * Contact rows show the name. Row taps go to an optional listener.
 */
public class ContactosAdapter extends RecyclerView.Adapter {
    public Context ctx;
    /**
     * Raw list: elements are cast to Contacto at bind and at tap, so any other type throws
     * ClassCastException there.
     */
    public List items;
    public interface OnItemClickListener {
        void onItemClick(View view, Contacto obj, int position);
    }

    /**
     * A null listener makes taps do nothing. The field is read at tap time, so setting it later
     * still takes effect.
     */
    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public ContactosAdapter(Context context, List items) {
        // Kept by reference; Contactos.reload() refills the same list.
        this.items = items;
        ctx = context;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView nombre;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            nombre = (TextView) v.findViewById(R.id.nombre);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contactos_row, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Always true, since onCreateViewHolder only ever returns OriginalViewHolder.
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;
            view.nombre.setText(((Contacto) items.get(position)).getName());
            // The listener is rebuilt on every bind, so a recycled row drops the listener of its
            // earlier position.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, (Contacto) items.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With an empty list this is 0 and no rows are created.
        return items.size();
    }
}
