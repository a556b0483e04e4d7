/*
 * Lists the static list CuadreTickets.tickets in a RecyclerView, one row per CuadreTicket showing
 * its code, value and date. Rows are inflated from cuadre_tickets_ganadores_row.
 */
package com.solrinex.app.adapter.cuadre;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinex.app.R;
import com.solrinex.app.helper.cuadre.CuadreTickets;
import com.solrinex.app.model.cuadre.CuadreTicket;

import java.util.List;

public class CuadreTicketsAdapter extends RecyclerView.Adapter {
    /**
     * The list is captured by reference when the adapter is constructed. Elements added to it
     * later show after a refresh, but reassigning the static field does not reach this adapter.
     */
    public List items = CuadreTickets.tickets;
    public class CuadreTicketHolder extends RecyclerView.ViewHolder {
        public TextView codigo, valor, fecha;
        public CuadreTicketHolder(View itemView) {
            super(itemView);
            this.codigo = itemView.findViewById(R.id.codigo);
            this.valor = itemView.findViewById(R.id.valor);
            this.fecha = itemView.findViewById(R.id.fecha);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Forwards to the typed overload. The cast holds because onCreateViewHolder creates only
        // CuadreTicketHolder instances.
        onBindViewHolder((CuadreTicketHolder) holder, position);
    }

    @Override
    public CuadreTicketHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cuadre_tickets_ganadores_row, parent, false);
        CuadreTicketHolder holder = new CuadreTicketHolder(view);
        return holder;
    }
    public void onBindViewHolder(CuadreTicketHolder holder, int position) {
        // Each element must be a CuadreTicket. All three fields are set on every bind, so a
        // recycled holder never keeps the previous row's text.
        CuadreTicket item = (CuadreTicket) items.get(position);
        holder.codigo.setText(item.getCodigo());
        holder.valor.setText(item.getValor());
        holder.fecha.setText(item.getFecha());
    }
    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }
}
