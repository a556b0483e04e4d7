/*
 * Shows a sales report for a chosen date range: it asks the server for the report and fills the
 * screen from the reply. onCreateView inflates the layout and sets both dates to today.
 * onViewCreated binds the views into static fields, wires the two date pickers and sends a first
 * request. The search menu item sends the range again, and the print item hands off to
 * PrinterReporte. onResult is static and reaches the screen only through the static layout_2 and
 * TextView fields, so it writes to whichever view was bound last; it also resets and refills the
 * ResumenLoterias and CuadreVentasDia holders and rebuilds their row lists.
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

import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.helper.cuadre.CuadreVentasDia;
import com.solrinex.app.helper.cuadre.ResumenLoterias;
import com.solrinex.app.helper.printer.Printer;
import com.solrinex.app.helper.printer.PrinterReporte;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.holder.ReporteData;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.Vendedor;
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
 * Registers itself as the OnDateSetListener for both pickers, and onDateSet tells them apart by
 * the tag passed to show().
 */
public class ReportesFragment extends Fragment implements DatePickerDialog.OnDateSetListener
{
    /**
     * Root of the inflated layout, replaced on every onCreateView. It is static so the static
     * onResult can look up the report views and row lists on it.
     */
    public static ScrollView layout_2;
    /**
     * The selected range. Months are kept zero-based, as the picker uses them, and are shifted by
     * one only for display; for example, March is kept as 2 and shown as 03.
     */
    public int year_from, year_to, month_from, month_to, day_from, day_to;

    public EditText input_fecha_desde, input_fecha_hasta;

    /**
     * Static so onResult can write to them without an instance; they are rebound to the new layout
     * in each onViewCreated.
     */
    public static TextView empresa_nombre, empresa_eslogan;
    /**
     * Report labels filled by onResult from ReporteData. valor_comision gets the commission total
     * with a dollar sign in front.
     */
    public static TextView
        fecha,
        vendedor,
        recargas,
        ventas,
        premios,
        resultado,
        pagos_premios,
        prestamos,
        deuda_anterior,
        subtotal,
        comision_ventas, comision_recargas,
        pagos_deudas,
        balance,
        valor_comision
        ;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        layout_2 = (ScrollView) inflater.inflate(R.layout.fragment_reportes, container, false);
        // Without this call onCreateOptionsMenu is not invoked, and the search and print items
        // would not appear.
        setHasOptionsMenu(true);

        year_from = year_to = Time.getYearNum();
        // Time.getMesNum() is treated as one-based here, so subtracting one matches the picker's
        // zero-based month.
        month_from = month_to = Time.getMesNum() - 1;
        day_from = day_to = Time.getDiaNum();

        return layout_2;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        App.setCurrentPage("cuadre");
        Theme.checkTheme();

        getActivity().setTitle(Co.get(R.string.str_reportes));

        // Runs before the first request below, so it has already run when a result reaches
        // CuadreVentasDia.reset and add.
        CuadreVentasDia.init();

        input_fecha_desde = layout_2.findViewById(R.id.fecha_desde);
        input_fecha_hasta = layout_2.findViewById(R.id.fecha_hasta);

        // TYPE_NULL stops the keyboard from editing the fields, so their text only comes from
        // showDateFrom and showDateTo, and request sends that text exactly as shown.
        input_fecha_desde.setInputType(InputType.TYPE_NULL);
        input_fecha_hasta.setInputType(InputType.TYPE_NULL);

        empresa_nombre      =   layout_2.findViewById(R.id.empresa_nombre);
        empresa_eslogan     =   layout_2.findViewById(R.id.empresa_eslogan);
        fecha               =   layout_2.findViewById(R.id.fecha);
        vendedor            =   layout_2.findViewById(R.id.vendedor);
        recargas            =   layout_2.findViewById(R.id.recargas);
        ventas              =   layout_2.findViewById(R.id.ventas);
        premios             =   layout_2.findViewById(R.id.premios);
        resultado           =   layout_2.findViewById(R.id.resultado);
        pagos_premios       =   layout_2.findViewById(R.id.pagos_premios);
        prestamos           =   layout_2.findViewById(R.id.prestamos);
        deuda_anterior      =   layout_2.findViewById(R.id.deuda_anterior);
        subtotal            =   layout_2.findViewById(R.id.subtotal);
        comision_ventas     =   layout_2.findViewById(R.id.comision_ventas);
        comision_recargas   =   layout_2.findViewById(R.id.comision_recargas);
        pagos_deudas        =   layout_2.findViewById(R.id.pagos_deudas);
        balance             =   layout_2.findViewById(R.id.balance);
        valor_comision      =   layout_2.findViewById(R.id.valor_comision);

        // Adding one turns the stored zero-based months into calendar months for display.
        showDateFrom(year_from, month_from + 1, day_from);
        showDateTo(year_to, month_to + 1, day_to);

        input_fecha_desde.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker opens on the stored start date; its result comes back through
                // onDateSet.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(ReportesFragment.this, year_from, month_from, day_from);
                datePickerDialog.setAccentColor(Theme.getThemeColorTrue());
                // The tag pickerFrom is what onDateSet checks to update the start date. This
                // picker library takes the activity's platform FragmentManager.
                datePickerDialog.show(getActivity().getFragmentManager(), "pickerFrom");
            }
        });

        input_fecha_hasta.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(ReportesFragment.this, year_to, month_to, day_to);
                datePickerDialog.setAccentColor(Theme.getThemeColorTrue());
                // Any tag other than pickerFrom, including this one, updates the end date in
                // onDateSet.
                datePickerDialog.show(getActivity().getFragmentManager(), "pickerTo");
            }
        });

        // Loads today's report as soon as the views are bound; false selects Server.send instead
        // of Server.sending.
        request(false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Search sends the current range again with make_loading true. Print builds no new
        // request.
        if(item.getItemId() == R.id.icon_search)
        {
            request(true);
            return true;
        }
        else if(item.getItemId() == R.id.icon_print)
        {
            print();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_reportes, menu);
        // Main.menu keeps this menu for other code. The icons are set by position, so
        // menu_reportes must list search first and print second, or the icons will not match the
        // items.
        Main.menu = menu;

        menu.getItem(0).setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_search).colorRes(R.color.white).actionBar());
        menu.getItem(1).setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_print).colorRes(R.color.white).actionBar());
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
    {
        // Only the pickerFrom tag updates the start fields; every other tag goes to the end
        // fields. The month is stored as the picker gives it and shown plus one.
        if(view.getTag().equals("pickerFrom"))
        {
            this.year_from = year;
            this.month_from = monthOfYear;
            this.day_from = dayOfMonth;
            showDateFrom(year, monthOfYear + 1, dayOfMonth);
        }
        else
        {
            this.year_to = year;
            this.month_to = monthOfYear;
            this.day_to = dayOfMonth;
            showDateTo(year, monthOfYear + 1, dayOfMonth);
        }
    }

    public final void showDateFrom(int year, int month, int day)
    {
        // Pads the day and month to two digits and leaves the year as is: day 5 and month 3 give
        // 05/03 followed by the year.
        String dia = (day < 10) ? "0" + day:day + "",
                mes = (month < 10) ? "0" + month:month + "";

        input_fecha_desde.setText(dia + "/" + mes + "/" + year);
    }

    public final void showDateTo(int year, int month, int day)
    {
        // Same format as showDateFrom, written to the end field.
        String dia = (day < 10) ? "0" + day:day + "",
                mes = (month < 10) ? "0" + month:month + "";

        input_fecha_hasta.setText(dia + "/" + mes + "/" + year);
    }

    /**
     * Builds an APP_REPORTE request with both dates as the dd/MM/yyyy text shown in the fields.
     * make_loading true goes through Server.sending and false through Server.send. A JSONException
     * from put is only logged, and nothing is sent.
     */
    public void request(boolean make_loading)
    {
        JSONObject data = new JSONObject();

        try
        {
            data.put("action", "APP_REPORTE");
            data.put("fecha_desde", input_fecha_desde.getText().toString());
            data.put("fecha_hasta", input_fecha_hasta.getText().toString());

            if(make_loading == true){
                Server.sending(data);
            }else{
                Server.send(data);
            }
        }
        catch (JSONException e)
        {
            Log.printStackTrace(e);
        }
    }

    /**
     * Handles a report reply. The loading notice is stopped first, before the success check, so it
     * is cleared on failures too. All view work is posted with runOnUiThread, so the caller may be
     * on any thread. On success the totals are parsed by ReporteData.fill and copied into the
     * labels; otherwise msg is shown as an error. A JSONException at any step is logged, the
     * updates after it are skipped, and fields set before it stay.
     */
    public static void onResult(final JSONObject data)
    {
        Notify.loadingStop();

        App.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(data.getBoolean("success"))
                    {
                        // This must run before the labels are set, since every value below is read
                        // from ReporteData's fields.
                        ReporteData.fill(data);

                        empresa_nombre.setText  (   Empresa.getNombre());
                        empresa_eslogan.setText (   Empresa.getEslogan());

                        // The vendedor label comes from the local Vendedor, not from the reply.
                        vendedor.setText(Co.get(R.string.str_vendedor) + ": " + Vendedor.m().getNombre());

                        fecha.setText           (   ReporteData.fecha);
                        recargas.setText        (   ReporteData.recargas);
                        ventas.setText          (   ReporteData.ventas);
                        premios.setText         (   ReporteData.premios);
                        resultado.setText       (   ReporteData.resultado);

                        comision_ventas.setText (   ReporteData.comision_ventas);
                        comision_recargas.setText(  ReporteData.comision_recargas);
                        valor_comision.setText  (   "$" + ReporteData.comision_total);

                        // The recargas row and the recargas commission row are shown only when the
                        // reply has recargas. The sales-commission label changes too: it reads as
                        // the sales commission when recargas exist and as the plain commission
                        // when they do not.
                        View box = layout_2.findViewById(R.id.recargas_box);
                        if(ReporteData.has_recargas)
                        {
                            box.setVisibility(View.VISIBLE);

                            box = layout_2.findViewById(R.id.comision_recargas_box);
                            box.setVisibility(View.VISIBLE);

                            TextView txv = (TextView) layout_2.findViewById(R.id.comision_ventas_label);
                            txv.setText(Co.get(R.string.cuadre_comision_ventas));
                        }
                        else
                        {
                            box.setVisibility(View.GONE);

                            box = layout_2.findViewById(R.id.comision_recargas_box);
                            box.setVisibility(View.GONE);

                            TextView txv = (TextView) layout_2.findViewById(R.id.comision_ventas_label);
                            txv.setText(Co.get(R.string.str_comision));
                        }

                        if(ReporteData.has_recargas)
                        {
                            // The same totals are added to Printer as lines. The label is
                            // right-aligned in 18 characters and the value in 12, with one space
                            // between, for 31 in all; a 7-character label such as Ventas: gets 11
                            // leading spaces.
                            Printer.addLine(String.format("%18s %12s", Co.get(R.string.str_recargas) + ":", ReporteData.recargas));
                            Printer.addLine(String.format("%18s %12s", Co.get(R.string.str_ventas) + ":", ReporteData.ventas));
                            Printer.addLine(String.format("%18s %12s", Co.get(R.string.str_premios) + ":", ReporteData.premios));
                            Printer.addLine(String.format("%18s %12s", Co.get(R.string.cuadre_comision_ventas) + ":", ReporteData.comision_ventas));
                            Printer.addLine(String.format("%18s %12s", Co.get(R.string.cuadre_comision_recargas) + ":", ReporteData.comision_recargas));
                        }
                        else
                        {
                            Printer.addLine(String.format("%18s %12s", Co.get(R.string.str_ventas) + ":", ReporteData.ventas));
                            Printer.addLine(String.format("%18s %12s", Co.get(R.string.str_premios) + ":", ReporteData.premios));
                            Printer.addLine(String.format("%18s %12s", Co.get(R.string.str_comision) + ":", ReporteData.comision_ventas));
                        }

                        // Resumen por loterias
                        ResumenLoterias.reset();

                        JSONObject resumen_loterias_obj;
                        // If resumen_loterias is missing, getJSONArray throws and control goes to
                        // the catch, so both row lists on screen stay as they were.
                        JSONArray resumen_loterias_arr = data.getJSONArray("resumen_loterias");

                        for (int i = 0; i < resumen_loterias_arr.length(); i++)
                        {
                            resumen_loterias_obj = resumen_loterias_arr.getJSONObject(i);

                            // Values are kept as the strings the server sent; nothing is parsed or
                            // summed here.
                            ResumenLoterias.add(new ResumenLoteria(
                                    resumen_loterias_obj.getString("loteria"),
                                    resumen_loterias_obj.getString("ventas"),
                                    resumen_loterias_obj.getString("comision"),
                                    resumen_loterias_obj.getString("premios"),
                                    resumen_loterias_obj.getString("balance")
                            ));
                        }

                        // The lists are looked up on layout_2, attached or not. removeAllViews
                        // keeps repeated searches from stacking old rows.
                        LinearLayout resumen_loterias_list = layout_2.findViewById(R.id.resumen_loterias_list);
                        resumen_loterias_list.removeAllViews();

                        // Rows are built from the ResumenLoterias holder, not from the JSON array,
                        // so they show exactly what was just added to it.
                        for (int i = 0; i < ResumenLoterias.size(); i++)
                        {
                            ResumenLoteria resumen_loteria = ResumenLoterias.get(i);
                            // Each row is inflated without a parent and then attached by addView.
                            // The local valor_comision below hides the static field of the same
                            // name, so it only touches this row.
                            View view = LayoutInflater.from(App.activity()).inflate(R.layout.cuadre_resumen_loterias_row, null);

                            TextView
                                    loteria         = view.findViewById(R.id.loteria),
                                    valor_venta     = view.findViewById(R.id.valor_venta),
                                    valor_comision  = view.findViewById(R.id.valor_comision),
                                    valor_premios   = view.findViewById(R.id.valor_premios),
                                    valor_balance   = view.findViewById(R.id.valor_balance);

                            loteria.setText         (   resumen_loteria.getLoteria());
                            valor_venta.setText     (   resumen_loteria.getVenta());
                            valor_comision.setText  (   resumen_loteria.getComision());
                            valor_premios.setText   (   resumen_loteria.getPremios());
                            valor_balance.setText   (   resumen_loteria.getBalance());

                            resumen_loterias_list.addView(view);
                        }

                        // Ventas por dias
                        CuadreVentasDia.reset();

                        JSONArray ventas_arr;
                        JSONObject ventas_obj;
                        // A missing resumen_dias throws just like resumen_loterias above, but only
                        // after the lottery list has already been rebuilt.
                        ventas_arr = data.getJSONArray("resumen_dias");

                        for(int i = 0; i < ventas_arr.length(); i++)
                        {
                            ventas_obj = ventas_arr.getJSONObject(i);

                            // Day entries carry only the date, sales, prizes and balance; they
                            // have no commission field.
                            CuadreVentasDia.add(new CuadreVentaDia(
                                    ventas_obj.getString("fecha"),
                                    ventas_obj.getString("ventas"),
                                    ventas_obj.getString("premios"),
                                    ventas_obj.getString("balance")
                            ));
                        }

                        LinearLayout ventas_list = layout_2.findViewById(R.id.detalle_ventas_list);
                        // Cleared for the same reason as the lottery list, so a new search
                        // replaces the day rows instead of adding to them.
                        ventas_list.removeAllViews();

                        for(int i = 0; i < CuadreVentasDia.size(); i++)
                        {
                            CuadreVentaDia venta = CuadreVentasDia.get(i);
                            View view = LayoutInflater.from(App.activity()).inflate(R.layout.cuadre_detalle_ventas_row, null);

                            TextView
                                v_fecha       = view.findViewById(R.id.ventas_fecha),
                                v_venta       = view.findViewById(R.id.ventas_ventas),
                                v_premios     = view.findViewById(R.id.ventas_premios),
                                v_resultado   = view.findViewById(R.id.ventas_resultado);

                            v_fecha.setText(venta.getFecha());
                            v_venta.setText(venta.getVenta());
                            v_premios.setText(venta.getPremio());
                            v_resultado.setText(venta.getBalance());

                            ventas_list.addView(view);
                        }
                    }
                    else
                    {
                        // When success is false the reply must carry msg; if msg is missing,
                        // getString throws and the error is only logged.
                        Notify.error(data.getString("msg"));
                    }
                }
                catch (JSONException e)
                {
                    // The trace goes both to the console and to the app's Log.
                    e.printStackTrace();
                    Log.printStackTrace(e);
                }
            }
        });
    }

    public void print()
    {
        // Each print builds a new PrinterReporte; this fragment passes nothing to it directly.
        PrinterReporte printer = new PrinterReporte();
        printer.print();
    }
}
