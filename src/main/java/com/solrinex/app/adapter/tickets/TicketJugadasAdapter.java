/*
 * A ListView adapter over the static TicketJugadasFragment.jugadas list. Each Jugada becomes a row
 * showing its combination, number, amount and abbreviated lotteries. Rows are inflated with the
 * fragment's static activity, and each row caches its views in its tag.
 */
package com.solrinex.app.adapter.tickets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrinex.app.R;
import com.solrinex.app.fragment.TicketJugadasFragment;
import com.solrinex.app.model.venta.Jugada;

public class TicketJugadasAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        // A null list and an empty list both report 0, so the ListView never calls getItem or
        // getView while the list is unset.
        if (TicketJugadasFragment.jugadas == null || TicketJugadasFragment.jugadas.size() == 0) {
            return 0;
        }
        return TicketJugadasFragment.jugadas.size();
    }

    @Override
    public Object getItem(int position) {
        return TicketJugadasFragment.jugadas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable: they shift when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Jugada jugada = (Jugada) TicketJugadasFragment.jugadas.get(position);
        TicketJugadasHolder holder;
        // A null convertView means no row is available to reuse. A new one is inflated and its
        // TextViews are stored in the tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new TicketJugadasHolder();
            // Inflation uses TicketJugadasFragment.mAct rather than the parent's context, so mAct
            // must be set before the list is shown.
            convertView = LayoutInflater.from(TicketJugadasFragment.mAct).inflate(R.layout.ticketjugadas_row, parent, false);
            holder.combinacion = (TextView) convertView.findViewById(R.id.combinacion);
            holder.numero = (TextView) convertView.findViewById(R.id.numero);
            holder.loteria = (TextView) convertView.findViewById(R.id.loteria);
            holder.monto = (TextView) convertView.findViewById(R.id.monto);
            convertView.setTag(holder);
        } else {
            holder = (TicketJugadasHolder) convertView.getTag();
        }
        // All four fields are written on every call, so a recycled row never shows the previous
        // play's values.
        holder.combinacion.setText(jugada.getJugstr());
        holder.numero.setText(jugada.getNumero2());
        holder.monto.setText(jugada.getValorStr());
        holder.loteria.setText(jugada.getLoteriasAbreviado());
        return convertView;
    }

    public class TicketJugadasHolder {
        public TextView combinacion, numero, monto, loteria;
    }
}
