/*
 * Shows a list of Ticket rows in a RecyclerView. Each row has an icon for how the ticket was sent,
 * the ticket text, time, amount, and either its prize or its status. A click reports the ticket
 * now in that row, with its position, to an optional OnItemClickListener set by the caller. The
 * caller passes the list and a Context, and the Context is used to draw the icons.
 */
package com.solrinex.app.adapter.tickets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinex.app.R;
import com.solrinex.app.model.tickets.Ticket;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

public class TicketsAdapter extends RecyclerView.Adapter {
    public Context ctx;
    public List items = new ArrayList();
    public interface OnItemClickListener {
        void onItemClick(View view, Ticket obj, int position);
    }

    /**
     * Stays null until setOnItemClickListener is called. It is read at click time, not bind time,
     * so it can be set or replaced after rows are bound.
     */
    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public TicketsAdapter(Context context, List items) {
        this.items = items;
        ctx = context;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView type;
        public TextView ticket, monto, hora, estatus;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            type = (ImageView) v.findViewById(R.id.type);
            ticket = (TextView) v.findViewById(R.id.ticket);
            hora = (TextView) v.findViewById(R.id.hora);
            monto = (TextView) v.findViewById(R.id.monto);
            estatus = (TextView) v.findViewById(R.id.estatus);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.tickets_row, parent, false);
        RecyclerView.ViewHolder vh = new OriginalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            Ticket ticket = (Ticket) items.get(position);

            // Calling equals on the literal means a null type does not throw. A null, and any
            // value other than "none" or "whatsapp", falls through to the print icon; for example,
            // "email" shows the print icon.
            if ("none".equals(ticket.getType())) {
                view.type.setBackground(new IconicsDrawable(ctx, FontAwesome.Icon.faw_external_link_alt).color(Color.GRAY).actionBar());
            } else if ("whatsapp".equals(ticket.getType())) {
                view.type.setBackground(new IconicsDrawable(ctx, FontAwesome.Icon.faw_whatsapp).color(Color.DKGRAY).actionBar());
            } else {
                view.type.setBackground(new IconicsDrawable(ctx, FontAwesome.Icon.faw_print).color(Color.GRAY).actionBar());
            }
            view.ticket.setText(ticket.getTicket());
            view.hora.setText(ticket.getHora());
            view.monto.setText(ticket.getMonto());

            // For a winning ticket, the prize replaces the status text and both the ticket and
            // status text are set bold. Both branches set the typeface, so a recycled row never
            // keeps bold from an earlier winning ticket.
            if (ticket.isPremiado()) {
                view.estatus.setText(ticket.getPremio());
                view.ticket.setTypeface(null, Typeface.BOLD);
                view.estatus.setTypeface(null, Typeface.BOLD);
            } else {
                view.estatus.setText(ticket.getEstatus());
                view.ticket.setTypeface(null, Typeface.NORMAL);
                view.estatus.setTypeface(null, Typeface.NORMAL);
            }

            // A new listener is attached on every bind. It does not rely on the captured bind
            // position; it reads the holder's adapter position when clicked.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = view.getAdapterPosition();
                    // NO_POSITION occurs when the row has been removed or is pending a layout
                    // update; such clicks are dropped, as are all clicks while no listener is set.
                    if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                        // Passes the ticket and position this row holds at click time.
                        mOnItemClickListener.onItemClick(v, (Ticket) items.get(pos), pos);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
