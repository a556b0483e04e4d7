/*
 * Shows a seller's settlement screen for a date range ending on a chosen day. onCreateView
 * inflates the layout into the static layout_2 and sets the end date to today. onViewCreated binds
 * the static TextViews and then sends an APP_CUADRE request carrying the end-date text. The static
 * handlers onResult, onTicketsGanadoresResult and onPagosDeudasResult each take a JSON reply, move
 * to the UI thread and check "success". They then refill a shared static holder and render views
 * or a dialog from it. Because views and holders are static, each handler writes into the most
 * recently inflated layout.
 */
package com.solrinex.app.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.adapter.cuadre.CuadrePagosDeudaAdapter;
import com.solrinex.app.adapter.cuadre.CuadreTicketsAdapter;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.helper.cuadre.CuadrePagosDeuda;
import com.solrinex.app.helper.cuadre.CuadrePremios;
import com.solrinex.app.helper.cuadre.CuadreTickets;
import com.solrinex.app.helper.cuadre.CuadreVentasDia;
import com.solrinex.app.helper.cuadre.ResumenLoterias;
import com.solrinex.app.helper.printer.PrinterCuadre;
import com.solrinex.app.helper.printer.PrinterTicketsGanadores;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.holder.CuadreData;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.Vendedor;
import com.solrinex.app.model.cuadre.CuadrePagoDeuda;
import com.solrinex.app.model.cuadre.CuadrePremio;
import com.solrinex.app.model.cuadre.CuadreTicket;
import com.solrinex.app.model.cuadre.CuadreVentaDia;
import com.solrinex.app.model.cuadre.ResumenLoteria;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.Time;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDateSetListener so the end-date picker opened from input_fecha_hasta reports the
 * chosen day back through onDateSet on this instance.
 */
public class CuadreFragment extends Fragment implements DatePickerDialog.OnDateSetListener
{
    /**
     * Root view shared with the static result handlers, which find their list containers and row
     * boxes through it; it is replaced every time onCreateView runs.
     */
    public static ScrollView layout_2;

    /**
     * Holds the end date as dd/MM/yyyy text, and request() sends this text unchanged, so what the
     * field shows is exactly what the server receives.
     */
    public EditText input_fecha_hasta;

    public int year_from, year_to;
    /**
     * Months are stored zero-based (0 is January), the form DatePickerDialog.newInstance takes and
     * onDateSet returns.
     */
    public int month_from, month_to;
    public  int day_from, day_to;

    /**
     * These static views are bound in onViewCreated and written by onResult, so onViewCreated must
     * have run before any reply reaches onResult.
     */
    public static TextView fecha;
    public static TextView vendedor;

    public static TextView empresa_nombre;
    public static TextView empresa_eslogan;

    public static TextView recargas;
    public static TextView ventas;
    public static TextView premios;
    public static TextView prestamos;
    public static TextView pagos_premios;
    public static TextView resultado;
    public static TextView deuda_anterior;
    public static TextView subtotal;
    public static TextView comision_ventas;
    public static TextView comision_recargas;
    public static TextView pagos_deudas;
    public static TextView balance;
    public static TextView balance_fecha;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        layout_2 = (ScrollView) inflater.inflate(R.layout.fragment_cuadre, container, false);

        // Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked, and
        // the search and print icons would not appear.
        setHasOptionsMenu(true);

        year_from = year_to = Time.getYearNum();
        // Subtracting 1 stores the month zero-based; showDateTo adds it back, so a month number of
        // 3 is stored as 2 and displayed as 03.
        month_from = month_to = Time.getMesNum() - 1;
        day_from = day_to = Time.getDiaNum();

        return layout_2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        App.setCurrentPage("cuadre");
        Theme.checkTheme();
        getActivity().setTitle(Co.get(R.string.str_cuadre));

        // Prepares the shared holders that the result handlers fill later, so they are ready
        // before the first reply arrives.
        CuadreTickets.init();
        CuadrePagosDeuda.init();
        CuadreVentasDia.init();

        input_fecha_hasta = (EditText) layout_2.findViewById(R.id.fecha_hasta);
        // TYPE_NULL keeps the soft keyboard from opening, so the field changes only through the
        // date picker attached below.
        input_fecha_hasta.setInputType(InputType.TYPE_NULL);

        empresa_nombre = (TextView) layout_2.findViewById(R.id.empresa_nombre);
        empresa_eslogan = (TextView) layout_2.findViewById(R.id.empresa_eslogan);

        fecha = (TextView) layout_2.findViewById(R.id.fecha);
        vendedor = (TextView) layout_2.findViewById(R.id.vendedor);

        recargas = (TextView) layout_2.findViewById(R.id.recargas);
        ventas = (TextView) layout_2.findViewById(R.id.ventas);
        premios = (TextView) layout_2.findViewById(R.id.premios);
        resultado = (TextView) layout_2.findViewById(R.id.resultado);
        pagos_premios = (TextView) layout_2.findViewById(R.id.pagos_premios);
        prestamos = (TextView) layout_2.findViewById(R.id.prestamos);
        deuda_anterior = (TextView) layout_2.findViewById(R.id.deuda_anterior);
        subtotal = (TextView) layout_2.findViewById(R.id.subtotal);
        comision_ventas = (TextView) layout_2.findViewById(R.id.comision_ventas);
        comision_recargas = (TextView) layout_2.findViewById(R.id.comision_recargas);
        pagos_deudas = (TextView) layout_2.findViewById(R.id.pagos_deudas);
        balance = (TextView) layout_2.findViewById(R.id.balance);
        balance_fecha = (TextView) layout_2.findViewById(R.id.balance_fecha);

        // Must run before request(false) at the end of this method, because request reads the date
        // from this field's text.
        showDateTo(year_to, month_to + 1, day_to);

        input_fecha_hasta.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker opens on the current end date, passing month_to already zero-based as
                // newInstance expects.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    CuadreFragment.this,
                    year_to,
                    month_to,
                    day_to
                );

                datePickerDialog.setAccentColor(Theme.getThemeColorTrue());
                // Shown through the activity's platform FragmentManager under the tag "pickerTo".
                datePickerDialog.show(getActivity().getFragmentManager(), "pickerTo");
            }
        });

        // Passing false sends through Server.send; the search icon passes true and goes through
        // Server.sending instead.
        request(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Search re-sends the request with whatever end date the field currently shows.
        if (item.getItemId() == R.id.icon_search)
        {
            request(true);

            return true;
        }
        else if (item.getItemId() == R.id.icon_print)
        {
            print();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_cuadre, menu);

        // Stores the inflated menu in a static field on Main so code outside this fragment can
        // reach it.
        Main.menu = menu;

        // Icons are set by position, so menu_cuadre must list the search item first and the print
        // item second.
        menu.getItem(0).setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_search).colorRes(R.color.white).actionBar());
        menu.getItem(1).setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_print).colorRes(R.color.white).actionBar());
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
    {
        // monthOfYear stays zero-based in month_to; only the displayed text gets the +1, so
        // picking the 5th of March stores 2 and shows 05/03 followed by the year.
        year_to = year;
        month_to = monthOfYear;
        day_to = dayOfMonth;

        showDateTo(year, monthOfYear + 1, dayOfMonth);
    }

    /**
     * Pads day and month to two digits, and month must already be one-based; for example day 7 and
     * month 3 give "07/03/" followed by the year.
     */
    public final void showDateTo(int year, int month, int day)
    {
        String dia = (day < 10) ? "0" + day : day + "";
        String mes = (month < 10) ? "0" + month : month + "";

        input_fecha_hasta.setText(dia + "/" + mes + "/" + year);
    }

    /**
     * Builds {"action":"APP_CUADRE","fecha_hasta":<field text>}; make_loading only chooses
     * Server.sending over Server.send, and the payload is the same either way.
     */
    public void request(boolean make_loading)
    {
        JSONObject data = new JSONObject();

        try
        {
            data.put("action", "APP_CUADRE");
            data.put("fecha_hasta", input_fecha_hasta.getText().toString());

            if (make_loading)
            {
                Server.sending(data);
            }
            else
            {
                Server.send(data);
            }
        }
        catch (JSONException e)
        {
            Log.printStackTrace(e);
        }
    }

    /**
     * Called with a reply to the APP_CUADRE request. The loading indicator is stopped on the
     * caller's thread before any view work, and it stops whether or not the reply succeeded. All
     * view updates are posted with runOnUiThread because views may only be touched on the main
     * thread. Any missing key throws JSONException part-way through, so views set before it show
     * new values and the rest keep old ones.
     */
    public static void onResult(final JSONObject data)
    {
        Notify.loadingStop();

        App.activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (data.getBoolean("success"))
                    {
                        // Parses the reply into CuadreData first, so the setters below read this
                        // reply's values and not those of a previous one.
                        CuadreData.fill(data);

                        empresa_nombre.setText(Empresa.getNombre());
                        empresa_eslogan.setText(Empresa.getEslogan());
                        fecha.setText(CuadreData.fecha);

                        vendedor.setText(Co.get(R.string.str_vendedor) + ": " + Vendedor.getNombre());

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
                        // Only the balance-to-date figure gets a "$" prefix here; the other
                        // amounts are shown exactly as CuadreData holds them.
                        balance_fecha.setText("$" + CuadreData.balance_fecha);

                        // Each has_* flag in the reply shows or hides its row box; GONE also
                        // removes the row's space, so has_prestamos false collapses prestamos_box
                        // entirely.
                        View box;

                        box = layout_2.findViewById(R.id.recargas_box);
                        if (data.getBoolean("has_recargas")){
                            box.setVisibility(View.VISIBLE);
                        }
                        else{
                            box.setVisibility(View.GONE);
                        }

                        box = layout_2.findViewById(R.id.comision_recargas_box);
                        if (data.getBoolean("has_comision_recargas")){
                            box.setVisibility(View.VISIBLE);
                        }
                        else{
                            box.setVisibility(View.GONE);
                        }

                        box = layout_2.findViewById(R.id.comision_ventas_box);
                        if (data.getBoolean("has_comision_ventas")){
                            box.setVisibility(View.VISIBLE);
                        }
                        else{
                            box.setVisibility(View.GONE);
                        }

                        box = layout_2.findViewById(R.id.pagos_premios_box);
                        if (data.getBoolean("has_pagos_premios")){
                            box.setVisibility(View.VISIBLE);
                        }
                        else{
                            box.setVisibility(View.GONE);
                        }

                        box = layout_2.findViewById(R.id.prestamos_box);
                        if (data.getBoolean("has_prestamos")){
                            box.setVisibility(View.VISIBLE);
                        }
                        else{
                            box.setVisibility(View.GONE);
                        }

                        box = layout_2.findViewById(R.id.pagos_deudas_box);
                        if (data.getBoolean("has_pagos_deudas")){
                            box.setVisibility(View.VISIBLE);
                        }
                        else{
                            box.setVisibility(View.GONE);
                        }

                        // Resetting first stops entries from earlier replies from piling up; the
                        // container's removeAllViews below does the same for the rows already on
                        // screen.
                        ResumenLoterias.reset();

                        JSONArray resumen_loterias_arr = data.getJSONArray("resumen_loterias");
                        for (int i = 0; i < resumen_loterias_arr.length(); i++) {
                            JSONObject resumen_loterias_obj = resumen_loterias_arr.getJSONObject(i);

                            ResumenLoterias.add(new ResumenLoteria(
                                resumen_loterias_obj.getString("loteria"),
                                resumen_loterias_obj.getString("ventas"),
                                resumen_loterias_obj.getString("comision"),
                                resumen_loterias_obj.getString("premios"),
                                resumen_loterias_obj.getString("balance")
                            ));
                        }

                        // Found through layout_2, so it is found even when the fragment's layout
                        // is no longer attached to the activity.
                        LinearLayout resumen_loterias_list = (LinearLayout) layout_2.findViewById(R.id.resumen_loterias_list);
                        resumen_loterias_list.removeAllViews();

                        for (int i = 0; i < ResumenLoterias.size(); i++)
                        {
                            ResumenLoteria resumen_loteria = ResumenLoterias.get(i);

                            // Inflated with a null parent, so layout_ attributes on the row's root
                            // are dropped and addView applies LinearLayout's default parameters.
                            View view = LayoutInflater.from(App.activity()).inflate(R.layout.cuadre_resumen_loterias_row, null);
                            TextView loteria = (TextView) view.findViewById(R.id.loteria);
                            TextView valor_venta = (TextView) view.findViewById(R.id.valor_venta);
                            TextView valor_comision = (TextView) view.findViewById(R.id.valor_comision);
                            TextView valor_premios = (TextView) view.findViewById(R.id.valor_premios);
                            TextView valor_balance = (TextView) view.findViewById(R.id.valor_balance);

                            loteria.setText(resumen_loteria.getLoteria());
                            valor_venta.setText(resumen_loteria.getVenta());
                            valor_comision.setText(resumen_loteria.getComision());
                            valor_premios.setText(resumen_loteria.getPremios());
                            valor_balance.setText(resumen_loteria.getBalance());

                            resumen_loterias_list.addView(view);
                        }

                        // Prize payments are rebuilt the same way: clear the holder, parse
                        // "pagos_premios_list" into it, then clear and refill the pagos_list
                        // container.
                        CuadrePremios.reset();

                        JSONArray pago_arr = data.getJSONArray("pagos_premios_list");
                        for (int i = 0; i < pago_arr.length(); i++) {
                            JSONObject pago_obj = pago_arr.getJSONObject(i);
                            CuadrePremios.add(new CuadrePremio(pago_obj.getString("fecha"), pago_obj.getString("monto")));
                        }

                        LinearLayout pagos_list = (LinearLayout) layout_2.findViewById(R.id.pagos_list);
                        pagos_list.removeAllViews();

                        for (int i = 0; i < CuadrePremios.size(); i++)
                        {
                            CuadrePremio premio = CuadrePremios.get(i);

                            View view = LayoutInflater.from(App.activity()).inflate(R.layout.cuadre_puntos_row, null);
                            // This local fecha hides the static field of the same name inside the
                            // loop; the static header date was already set above.
                            TextView fecha = (TextView) view.findViewById(R.id.fecha);
                            TextView valor = (TextView) view.findViewById(R.id.valor);

                            fecha.setText(premio.getFecha());
                            valor.setText(premio.getValor());

                            pagos_list.addView(view);
                        }

                        // The title, the list and the separator are hidden together when there are
                        // no payments and shown together otherwise, so a later non-empty reply
                        // restores all three.
                        if (CuadrePremios.size() == 0)
                        {
                            layout_2.findViewById(R.id.pagos_list_title).setVisibility(View.GONE);
                            layout_2.findViewById(R.id.pagos_list).setVisibility(View.GONE);
                            layout_2.findViewById(R.id.pagos_list_hr).setVisibility(View.GONE);
                        }
                        else
                        {
                            layout_2.findViewById(R.id.pagos_list_title).setVisibility(View.VISIBLE);
                            layout_2.findViewById(R.id.pagos_list).setVisibility(View.VISIBLE);
                            layout_2.findViewById(R.id.pagos_list_hr).setVisibility(View.VISIBLE);
                        }

                        // Daily sales are cleared and rebuilt the same way, but this section stays
                        // visible even when "resumen_dias" is empty.
                        CuadreVentasDia.reset();

                        JSONArray ventas_arr = data.getJSONArray("resumen_dias");
                        for (int i = 0; i < ventas_arr.length(); i++) {
                            JSONObject ventas_obj = ventas_arr.getJSONObject(i);
                            CuadreVentasDia.add(new CuadreVentaDia(
                                ventas_obj.getString("fecha"),
                                ventas_obj.getString("ventas"),
                                ventas_obj.getString("premios"),
                                ventas_obj.getString("balance")
                            ));
                        }

                        LinearLayout ventas_list = (LinearLayout) layout_2.findViewById(R.id.detalle_ventas_list);
                        ventas_list.removeAllViews();

                        for (int i = 0; i < CuadreVentasDia.size(); i++)
                        {
                            CuadreVentaDia venta = CuadreVentasDia.get(i);

                            View view = LayoutInflater.from(App.activity()).inflate(R.layout.cuadre_detalle_ventas_row, null);
                            TextView v_fecha = (TextView) view.findViewById(R.id.ventas_fecha);
                            TextView v_venta = (TextView) view.findViewById(R.id.ventas_ventas);
                            TextView v_premios = (TextView) view.findViewById(R.id.ventas_premios);
                            TextView v_resultado = (TextView) view.findViewById(R.id.ventas_resultado);

                            v_fecha.setText(venta.getFecha());
                            v_venta.setText(venta.getVenta());
                            v_premios.setText(venta.getPremio());
                            v_resultado.setText(venta.getBalance());

                            ventas_list.addView(view);
                        }
                    }
                    else
                    {
                        Notify.error(data.getString("msg"));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                    Log.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Called with a reply listing winning tickets. It parses them into CuadreTickets and raises an
     * alert when the list is empty. Otherwise it opens a dialog built on CuadreTicketsAdapter,
     * whose print button sends the tickets and the reply's date range to PrinterTicketsGanadores.
     */
    public static void onTicketsGanadoresResult(final JSONObject data)
    {
        App.activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (data.getBoolean("success"))
                    {
                        CuadreTickets.reset();

                        // Declared final so the anonymous onPositive callback below can capture
                        // the reply's date range.
                        final String fecha_desde = data.getString("fecha_desde");
                        final String fecha_hasta = data.getString("fecha_hasta");

                        JSONArray tickets_arr = data.getJSONArray("tickets");
                        for (int i = 0; i < tickets_arr.length(); i++)
                        {
                            JSONObject ticket_obj = tickets_arr.getJSONObject(i);

                            CuadreTickets.add(new CuadreTicket(
                                ticket_obj.getString("ticket"),
                                ticket_obj.getString("valor"),
                                ticket_obj.getString("fecha")
                            ));
                        }

                        // An empty list produces only the ticket_not_winner alert, and no dialog
                        // is built.
                        if (CuadreTickets.size() == 0)
                        {
                            Notify.alert(Co.get(R.string.ticket_not_winner));
                        }
                        else
                        {
                            CuadreTicketsAdapter ticketsAdapter = new CuadreTicketsAdapter();

                            MaterialDialog dialog = new MaterialDialog.Builder(App.activity())
                                .icon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_ticket_alt).color(Theme.getColor()).actionBar())
                                .title(R.string.ticketes_ganadores)
                                .adapter(ticketsAdapter, null)
                                .positiveText(R.string.str_print)
                                .negativeText(R.string.str_close)
                                .negativeColorRes(R.color.grey_600)
                                .positiveColor(Theme.getColor())
                                .onPositive(new MaterialDialog.SingleButtonCallback()
                                {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                    {
                                        dialog.dismiss();

                                        // CuadreTickets.getAll() is called when the button is
                                        // pressed, not when the dialog is built, so it reads
                                        // whatever the holder contains at that moment.
                                        PrinterTicketsGanadores printer = new PrinterTicketsGanadores(fecha_desde, fecha_hasta, CuadreTickets.getAll());
                                        printer.print();
                                    }
                                })
                                .build();

                            // The divider is added to the dialog's RecyclerView after build() and
                            // before show(), so the first drawing already includes it.
                            RecyclerView recycler = dialog.getRecyclerView();
                            RecyclerView.ItemDecoration divider = new DividerItemDecoration(recycler.getContext(), DividerItemDecoration.VERTICAL);
                            recycler.addItemDecoration(divider);

                            dialog.show();
                        }
                    }
                    else
                    {
                        Notify.error(data.getString("msg"));
                    }
                }
                catch (JSONException e)
                {
                    Log.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Called with a reply listing debt payments; it opens a dialog built on
     * CuadrePagosDeudaAdapter, or raises an alert when the list is empty.
     */
    public static void onPagosDeudasResult(final JSONObject data)
    {
        App.activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (data.getBoolean("success"))
                    {
                        // Clears through init, the same call onViewCreated makes, rather than
                        // reset, before adding this reply's payments.
                        CuadrePagosDeuda.init();

                        JSONArray pagos_arr = data.getJSONArray("pagos");
                        for (int i = 0; i < pagos_arr.length(); i++)
                        {
                            JSONObject pagos_obj = pagos_arr.getJSONObject(i);
                            CuadrePagosDeuda.add(new CuadrePagoDeuda(
                                pagos_obj.getString("monto"),
                                pagos_obj.getString("fecha")
                            ));
                        }

                        if (CuadrePagosDeuda.size() == 0)
                        {
                            Notify.alert(Co.get(R.string.str_error_no_data));

                            // Returning here skips building the dialog, so an empty list produces
                            // only the alert.
                            return;
                        }

                        CuadrePagosDeudaAdapter adapter = new CuadrePagosDeudaAdapter();

                        MaterialDialog dialog = new MaterialDialog.Builder(App.activity())
                            .icon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_money_bill).color(Theme.getColor()).actionBar())
                            .title(R.string.pagos_deudas)
                            .adapter(adapter, null)
                            .positiveText(R.string.str_close)
                            .build();

                        RecyclerView recycler = dialog.getRecyclerView();
                        RecyclerView.ItemDecoration divider = new DividerItemDecoration(recycler.getContext(), DividerItemDecoration.VERTICAL);
                        recycler.addItemDecoration(divider);

                        dialog.show();
                    }
                    else
                    {
                        Notify.error(data.getString("msg"));
                    }
                }
                catch (JSONException e)
                {
                    Log.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Builds a new PrinterCuadre on every press and passes it no arguments, so nothing from this
     * fragment's views is handed to it directly.
     */
    public void print()
    {
        PrinterCuadre printerCuadre = new PrinterCuadre();
        printerCuadre.print();
    }
}
