/*
 * Shows the seller's balance summary and refreshes it from the server. `onActivityCreated` binds
 * every view into static fields, calls `init` on three `Cuadre*` helpers, and sends an
 * `APP_BALANCE` request. The static `onResult` later fills `CuadreData` from a reply and writes
 * the figures, section visibility and two row lists into those same static views on the UI thread.
 * `onResult` therefore relies on `onActivityCreated` having bound the views first. Menu actions
 * resend the summary, ask for a detailed summary or the winning tickets, or print.
 */
package com.solrinex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.helper.cuadre.CuadrePagosDeuda;
import com.solrinex.app.helper.cuadre.CuadrePremios;
import com.solrinex.app.helper.cuadre.CuadreTickets;
import com.solrinex.app.helper.cuadre.CuadreVentasDia;
import com.solrinex.app.helper.printer.PrinterCuadre;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.holder.CuadreData;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.Vendedor;
import com.solrinex.app.model.cuadre.CuadrePremio;
import com.solrinex.app.model.cuadre.CuadreVentaDia;
import com.solrinex.app.util.Log;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceFragment extends Fragment {

    /**
     * Views are static so the static `onResult` can reach them without an instance; they hold the
     * views of the most recently created fragment.
     */
    public static TextView empresa_nombre;
    public static TextView empresa_eslogan;
    public static TextView fecha;
    public static TextView vendedor;

    public static TextView    recargas;
    public static TextView    ventas;
    public static TextView    premios;
    public static TextView    resultado;
    public static TextView    pagos_premios;
    public static TextView    prestamos;
    public static TextView    deuda_anterior;
    public static TextView    subtotal;
    public static TextView    comision_ventas;
    public static TextView    comision_recargas;
    public static TextView    pagos_deudas;
    public static TextView    balance;
    public static TextView    balance_fecha;


    /**
     * Root of the inflated layout; `onResult` also searches it for the section boxes and lists
     * that have no static field.
     */
    public static ScrollView layout_2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout_2 = (ScrollView) inflater.inflate(R.layout.fragment_balance, container, false);

        // Without this call `onCreateOptionsMenu` is not invoked, so none of the toolbar actions
        // would appear.
        setHasOptionsMenu(true);

        return layout_2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //set current page and set toolbar title

        App.setCurrentPage("balance");

        Theme.checkTheme();

        getActivity().setTitle(Co.get(R.string.str_balance));

        // These helpers are initialised before the first request goes out, so their state is ready
        // when a reply is processed.
        CuadreTickets.init();
        CuadrePagosDeuda.init();
        CuadreVentasDia.init();

        empresa_nombre = layout_2.findViewById(R.id.empresa_nombre);
        empresa_eslogan = layout_2.findViewById(R.id.empresa_eslogan);
        fecha = layout_2.findViewById(R.id.fecha);
        vendedor = layout_2.findViewById(R.id.vendedor);

        recargas = layout_2.findViewById(R.id.recargas);
        ventas = layout_2.findViewById(R.id.ventas);
        premios = layout_2.findViewById(R.id.premios);
        resultado = layout_2.findViewById(R.id.resultado);
        pagos_premios = layout_2.findViewById(R.id.pagos_premios);
        prestamos = layout_2.findViewById(R.id.prestamos);
        deuda_anterior = layout_2.findViewById(R.id.deuda_anterior);
        subtotal = layout_2.findViewById(R.id.subtotal);
        comision_ventas = layout_2.findViewById(R.id.comision_ventas);
        comision_recargas = layout_2.findViewById(R.id.comision_recargas);
        pagos_deudas = layout_2.findViewById(R.id.pagos_deudas);
        balance = layout_2.findViewById(R.id.balance);
        balance_fecha = layout_2.findViewById(R.id.balance_fecha);

        // The first load uses `request(false)`, which goes through `Server.send`; menu refreshes
        // pass true and use `Server.sending`.
        request(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.icon_search) {
            request(true);
            return true;
        }

        if (item.getItemId() == R.id.icon_search_detallado) {
            requestDetallado(true);
            return true;
        }

        if (item.getItemId() == R.id.icon_print) {
            print();
            return true;
        }

        if (item.getItemId() == R.id.icon_pagos_deudas) {
            requestTickets();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_balance, menu);
        // The inflated menu is also kept in `Main.menu`, a static shared with other code.
        Main.menu = menu;
        // Items are addressed by position, so icons follow the order in `menu_balance`: search,
        // detailed search, print, tickets.
        menu.getItem(0).setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_search).colorRes(R.color.white).actionBar());
        menu.getItem(1).setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_search_plus).colorRes(R.color.white).actionBar());
        menu.getItem(2).setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_print).colorRes(R.color.white).actionBar());
        menu.getItem(3).setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_ticket_alt).colorRes(R.color.white).actionBar());

        // Detailed search and winning tickets are hidden here, although `onOptionsItemSelected`
        // still handles their ids.
        menu.getItem(1).setVisible(false);
        menu.getItem(3).setVisible(false);
    }

    /**
     * Builds `{"action":"APP_BALANCE","detallado":0}`; `make_loading` chooses `Server.sending`
     * over `Server.send`. A `JSONException` from `put` is logged and nothing is sent.
     */
    public void request(boolean make_loading) {

        JSONObject data = new JSONObject();

        try {
            data.put("action", "APP_BALANCE");
            data.put("detallado", 0);

            if (make_loading) {
                Server.sending(data);
            } else {
                Server.send(data);
            }

        } catch (JSONException e) {
            Log.printStackTrace(e);
        }

    }

    /**
     * Same request as `request`, except `detallado` is 1.
     */
    public void requestDetallado(boolean make_loading) {

        JSONObject data = new JSONObject();

        try {
            data.put("action", "APP_BALANCE");
            data.put("detallado", 1);

            if (make_loading) {
                Server.sending(data);
            } else {
                Server.send(data);
            }

        } catch (JSONException e) {
            Log.printStackTrace(e);
        }

    }

    /**
     * Always sent through `Server.sending`, with no `make_loading` choice.
     */
    public void requestTickets() {

        JSONObject data = new JSONObject();

        try {
            data.put("action", "APP_TICKETS_GANADORES");

            Server.sending(data);

        } catch (JSONException e) {
            Log.printStackTrace(e);
        }

    }


    /**
     * Stops the loading indicator on the calling thread, then posts all JSON parsing and view
     * updates to the UI thread, since views may only be changed there.
     */
    public static void onResult(final JSONObject data) {
        Notify.loadingStop();


        App.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing key at any point throws `JSONException`, which is caught below;
                    // every view updated before that point keeps its new value, and the rest stay
                    // as they were.
                    if(data.getBoolean("success")) {

                        // `CuadreData` is filled first because all the text values below are read
                        // from its fields, not from `data` directly.
                        CuadreData.fill(data);

                        empresa_nombre.setText(Empresa.getNombre());
                        empresa_eslogan.setText(Empresa.getEslogan());
                        fecha.setText(CuadreData.fecha);
                        vendedor.setText(Co.get(R.string.str_vendedor)+": "+Vendedor.m().getNombre());

                        recargas.setText(CuadreData.recargas);
                        ventas.setText(CuadreData.ventas);
                        premios.setText(CuadreData.premios);
                        resultado.setText(CuadreData.resultado);
                        pagos_premios.setText(CuadreData.pagos_premios);
                        prestamos.setText(CuadreData.prestamos);
                        deuda_anterior.setText(CuadreData.deuda_anterior);
                        subtotal.setText(CuadreData.subtotal);
                        comision_ventas.setText(CuadreData.comision_ventas);
                        comision_recargas.setText(CuadreData.comision_recargas);
                        pagos_deudas.setText(CuadreData.pagos_deudas);
                        balance.setText(CuadreData.balance);
                        // Only this value gets a "$" prefix; the other figures are shown exactly
                        // as `CuadreData` holds them.
                        balance_fecha.setText("$"+CuadreData.balance_fecha);

                        // Each optional section is shown or hidden by its own `has_*` flag in the
                        // reply, for example `has_recargas` false hides the recharge row.
                        View box = layout_2.findViewById(R.id.recargas_box);
                        if (data.getBoolean("has_recargas")) {
                            box.setVisibility(View.VISIBLE);
                        } else {
                            box.setVisibility(View.GONE);
                        }

                        box = layout_2.findViewById(R.id.comision_recargas_box);
                        if (data.getBoolean("has_comision_recargas")) {
                            box.setVisibility(View.VISIBLE);
                        } else {
                            box.setVisibility(View.GONE);
                        }

                        box = layout_2.findViewById(R.id.comision_ventas_box);
                        if (data.getBoolean("has_comision_ventas")) {
                            box.setVisibility(View.VISIBLE);
                        } else {
                            box.setVisibility(View.GONE);
                        }

                        box = layout_2.findViewById(R.id.pagos_premios_box);
                        if (data.getBoolean("has_pagos_premios")) {
                            box.setVisibility(View.VISIBLE);
                        } else {
                            box.setVisibility(View.GONE);
                        }

                        box = layout_2.findViewById(R.id.prestamos_box);
                        if (data.getBoolean("has_prestamos")) {
                            box.setVisibility(View.VISIBLE);
                        } else {
                            box.setVisibility(View.GONE);
                        }

                        box = layout_2.findViewById(R.id.pagos_deudas_box);
                        if (data.getBoolean("has_pagos_deudas")) {
                            box.setVisibility(View.VISIBLE);
                        } else {
                            box.setVisibility(View.GONE);
                        }

                        // Cleared before adding so that a repeated reply replaces the earlier
                        // prize payments instead of appending to them.
                        CuadrePremios.reset();

                        JSONArray pago_arr = data.getJSONArray("pagos_premios_list");

                        for (int i = 0; i < pago_arr.length(); i++) {
                            JSONObject pago_obj = pago_arr.getJSONObject(i);

                            CuadrePremios.add(new CuadrePremio(pago_obj.getString("fecha"), pago_obj.getString("monto")));
                        }

                        LinearLayout pagos_list = layout_2.findViewById(R.id.pagos_list);
                        // Old rows are removed before new ones are inflated; otherwise each
                        // refresh would duplicate the list.
                        pagos_list.removeAllViews();

                        CuadrePremio premio;
                        View v;
                        TextView f;
                        TextView p;

                        for( int i = 0; i < CuadrePremios.size(); i++ ) {
                            premio = CuadrePremios.get(i);

                            v = LayoutInflater.from(App.activity()).inflate(R.layout.cuadre_puntos_row, null);
                            f = v.findViewById(R.id.fecha);
                            p = v.findViewById(R.id.valor);

                            f.setText(premio.getFecha());
                            p.setText(premio.getValor());

                            pagos_list.addView(v);
                        }

                        // With zero payments the title, list and separator are all hidden; any
                        // payment shows all three again.
                        if (CuadrePremios.size() == 0) {
                            layout_2.findViewById(R.id.pagos_list_title).setVisibility(View.GONE);
                            layout_2.findViewById(R.id.pagos_list).setVisibility(View.GONE);
                            layout_2.findViewById(R.id.pagos_list_hr).setVisibility(View.GONE);
                        } else {
                            layout_2.findViewById(R.id.pagos_list_title).setVisibility(View.VISIBLE);
                            layout_2.findViewById(R.id.pagos_list).setVisibility(View.VISIBLE);
                            layout_2.findViewById(R.id.pagos_list_hr).setVisibility(View.VISIBLE);
                        }

                        // Same reset-then-fill pattern for the per-day summary; unlike the
                        // payments list, this section is not hidden when it is empty.
                        CuadreVentasDia.reset();

                        JSONArray ventas_arr = data.getJSONArray("resumen_dias");

                        for (int i = 0; i < ventas_arr.length(); i++) {
                            JSONObject ventas_obj = ventas_arr.getJSONObject(i);

                            CuadreVentasDia.add(new CuadreVentaDia(ventas_obj.getString("fecha"), ventas_obj.getString("ventas"), ventas_obj.getString("premios"), ventas_obj.getString("balance")));
                        }

                        LinearLayout list = layout_2.findViewById(R.id.detalle_ventas_list);
                        list.removeAllViews();

                        CuadreVentaDia ventaDia;

                        TextView fch;
                        TextView vta;
                        TextView pmi;
                        // This local shadows the static `balance` field; the static one was
                        // already set above, so only the row view is affected here.
                        TextView balance;

                        for( int i = 0; i < CuadreVentasDia.size(); i++ ) {
                            ventaDia = CuadreVentasDia.get(i);

                            v = LayoutInflater.from(App.activity()).inflate(R.layout.cuadre_detalle_ventas_row, null);
                            fch = v.findViewById(R.id.ventas_fecha);
                            vta = v.findViewById(R.id.ventas_ventas);
                            pmi = v.findViewById(R.id.ventas_premios);
                            balance = v.findViewById(R.id.ventas_resultado);

                            fch.setText(ventaDia.getFecha());
                            vta.setText(ventaDia.getVenta());
                            pmi.setText(ventaDia.getPremio());
                            balance.setText(ventaDia.getBalance());

                            list.addView(v);
                        }

                    } else {
                        // On `success` false, only the server's `msg` is shown and the screen
                        // keeps its previous values.
                        Notify.error(data.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.printStackTrace(e);
                }
            }
        });

    }

    /**
     * A new `PrinterCuadre` is created for each print action.
     */
    public void print() {

        (new PrinterCuadre()).print();

    }

}
