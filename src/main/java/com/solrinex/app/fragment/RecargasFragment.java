/*
 * Runs a phone top-up screen: a grid of six carriers, where tapping one passes that carrier's id
 * to RecargaMaster.selectMonto, plus an options menu for balance, void list, report, theme,
 * printer, update and exit. The report option builds a full-screen dialog with a date range, a bar
 * chart of sales per carrier and a list of top-ups, then sends an APP_RECARGAS_HISTORY query
 * through Server.send. The reply is applied by the static onResult, which fills shared static
 * lists and views, so it relies on showModalReporte having built them first. The companias list
 * keeps a fixed carrier order that generateBarData, the x-axis labels and onResult all index by
 * position.
 */
package com.solrinex.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.adapter.recargas.RecargaCompanyAdapter;
import com.solrinex.app.adapter.recargas.RecargaReporteAdapter;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Modal;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.helper.http.Update;
import com.solrinex.app.helper.printer.Printer;
import com.solrinex.app.helper.recargas.RecargaMaster;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.model.Vendedor;
import com.solrinex.app.model.recargas.Recarga;
import com.solrinex.app.model.recargas.RecargaCompany;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.Time;
import com.solrinex.app.util.Tools;
import com.solrinex.app.widget.LineItemDecoration;
import com.solrinex.app.widget.ViewAnimation;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecargasFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    public View view;
    public Activity act;

    /**
     * Static so the static methods onResult, evalDataResult, startLoading and stopLoading can
     * reach them; showModalReporte reassigns them each time the dialog opens, so they point at the
     * views of the most recent dialog.
     */
    public static BarChart mChart;
    public static TextView txt_ventas;
    public static TextView txt_comision;
    public EditText input_fecha_desde;
    public EditText input_fecha_hasta;
    public ImageView btn_consultar;
    /**
     * Months are kept zero-based, the form DatePickerDialog.newInstance takes and onDateSet
     * returns; one is added only when the date is displayed, so March is stored as 2 and shown as
     * "03".
     */
    public int year_from;
    public int month_from;
    public int day_from;
    public int year_to;
    public int month_to;
    public int day_to;

    public static RecargaReporteAdapter recargaAdapter;
    public RecargaCompanyAdapter companyAdapter;
    public RecyclerView recyclerViewCompany;
    public static RecyclerView recyclerViewRecarga;

    /**
     * Raw lists: recargas holds Recarga rows for the report list, companias holds RecargaCompany
     * entries in the order claro, orange, viva, tricom, digicel, natcom, which the fixed indexes 0
     * to 5 elsewhere depend on.
     */
    public static List recargas;
    public static List companias;

    /**
     * Delay in milliseconds before the progress overlay fades; the list is shown 300 ms after
     * that.
     */
    public static LinearLayout lyt_progress;
    public static int LOADING_DURATION = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        view = inflater.inflate(R.layout.recargas_fragment, container, false);

        recyclerViewCompany = view.findViewById(R.id.recyclerView);
        recyclerViewCompany.setLayoutManager(new GridLayoutManager(getActivity(), Tools.getGridSpanCount(getActivity())));
        recyclerViewCompany.setHasFixedSize(true);

        // The insertion order here defines each carrier's index and therefore its bar position,
        // index 0 being bar 1.
        companias = new ArrayList<>();
        companias.add(new RecargaCompany("claro", Co.get(R.string.telefonica_claro), R.drawable.telefonica_claro));
        companias.add(new RecargaCompany("orange", Co.get(R.string.telefonica_orange), R.drawable.telefonica_orange));
        companias.add(new RecargaCompany("viva", Co.get(R.string.telefonica_viva), R.drawable.telefonica_viva));
        companias.add(new RecargaCompany("tricom", Co.get(R.string.telefonica_tricom), R.drawable.telefonica_tricom));
        companias.add(new RecargaCompany("digicel", Co.get(R.string.telefonica_digicel), R.drawable.telefonica_digicel));
        companias.add(new RecargaCompany("natcom", Co.get(R.string.telefonica_natcom), R.drawable.telefonica_natcom));

        companyAdapter = new RecargaCompanyAdapter(getActivity(), companias);
        recyclerViewCompany.setAdapter(companyAdapter);
        companyAdapter.setOnItemClickListener(new RecargaCompanyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecargaCompany obj, int position) {
                // Only the carrier id string, such as "claro", is passed; the other two arguments
                // are null.
                RecargaMaster.selectMonto(obj.getId(), null, null);
            }
        });

        // The report range defaults to a single day, today; the month minus one gives the
        // zero-based value that the date pickers receive and that showDateFrom gets back with one
        // added.
        year_from = Time.getYearNum();
        year_to = year_from;
        month_from = Time.getMesNum() - 1;
        month_to = month_from;
        day_from = Time.getDiaNum();
        day_to = day_from;

        return view;
    }

    /**
     * Builds the report dialog, wires its date fields, search button, chart and cancel button,
     * shows it, then queries the server straight away with the default dates.
     */
    public final void showModalReporte(){
        final Dialog dialog = new Dialog(App.activity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.recargas_reporte_dialog);
        dialog.setCancelable(true);

        // The size is copied from the dialog window and set to fill the screen, but is only
        // applied after show() below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        lyt_progress = dialog.findViewById(R.id.lyt_progress);
        ProgressBar progressBar = lyt_progress.findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(Theme.getThemeColorLight(), PorterDuff.Mode.MULTIPLY);

        dialog.findViewById(R.id.lyt_header).setBackgroundColor(Theme.getThemeColorLight());

        recyclerViewRecarga = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        recyclerViewRecarga.setLayoutManager(new LinearLayoutManager(App.activity()));
        recyclerViewRecarga.addItemDecoration(new LineItemDecoration(App.activity(), LinearLayoutManager.VERTICAL));
        recyclerViewRecarga.setHasFixedSize(true);

        // A fresh list is created on each opening and handed to the adapter; onResult clears and
        // refills this same instance, so the adapter sees the new rows after notifyDataSetChanged.
        recargas = new ArrayList<>();
        recargaAdapter = new RecargaReporteAdapter(App.activity(), recargas);
        recyclerViewRecarga.setAdapter(recargaAdapter);
        recyclerViewRecarga.scrollToPosition(recargas.size() - 1);

        input_fecha_desde = dialog.findViewById(R.id.fecha_desde);
        input_fecha_hasta = dialog.findViewById(R.id.fecha_hasta);
        // TYPE_NULL stops the keyboard from opening, so the dates can only change through the
        // pickers.
        input_fecha_desde.setInputType(InputType.TYPE_NULL);
        input_fecha_hasta.setInputType(InputType.TYPE_NULL);

        showDateFrom(year_from, (month_from + 1), day_from);
        showDateTo(year_to, (month_to + 1), day_to);

        input_fecha_desde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag "pickerFrom" given to show() is what onDateSet checks to decide which
                // field the chosen date belongs to.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(RecargasFragment.this, year_from, month_from, day_from);
                datePickerDialog.setAccentColor(Theme.getThemeColorTrue());
                datePickerDialog.show(getActivity().getFragmentManager(), "pickerFrom");
            }
        });

        input_fecha_hasta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(RecargasFragment.this, year_to, month_to, day_to);
                datePickerDialog.setAccentColor(Theme.getThemeColorTrue());
                datePickerDialog.show(getActivity().getFragmentManager(), "pickerTo");
            }
        });

        btn_consultar = dialog.findViewById(R.id.consultar);
        btn_consultar.setBackground(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_search).color(Theme.getThemeColorTrue()).actionBar());
        btn_consultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the dates as currently displayed in the two text fields.
                request();
            }
        });

        txt_ventas = dialog.findViewById(R.id.text_ventas);
        txt_ventas.setText("X");
        txt_comision = dialog.findViewById(R.id.text_total_ventas);

        mChart = dialog.findViewById(R.id.chart_reporte_recargas);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setHighlightFullBarEnabled(false);
        mChart.getAxisRight().setDrawLabels(false);
        mChart.getLegend().setEnabled(false);
        mChart.getDescription().setText("");

        // Initial bars come from the carriers' current montos, which are whatever the last result
        // set, or their starting values.
        mChart.setData(generateBarData());

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // Bars sit at x values 1 to 6, so the label index is value minus one; for example, value 3
        // gives companias index 2, the viva entry's name.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                RecargaCompany recargacompany = (RecargaCompany) companias.get(index - 1);
                return recargacompany.getName();
            }
        });

        YAxis yAxis = mChart.getAxisLeft();
        // Left axis starts at zero so bars are drawn from the baseline even when all montos are
        // small.
        yAxis.setAxisMinimum(0);
        yAxis.setDrawLabels(false);
        yAxis.setDrawGridLines(false);
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates to int and groups with US separators, so 12500.9 is shown as "12,500".
                return NumberFormat.getNumberInstance(Locale.US).format((int) value);
            }
        });

        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Applies the full-screen size prepared above to the window of the shown dialog.
        dialog.getWindow().setAttributes(lp);

        // First query runs as soon as the dialog is open, so the report shows data without
        // pressing the search button.
        request();
        
    }

    /**
     * Builds one bar per carrier at x 1 to 6 from companias indexes 0 to 5, reading each getMonto;
     * it needs all six entries present.
     */
    public static BarData generateBarData() {
        ArrayList<BarEntry> entries = new ArrayList<>();
        entries.add(new BarEntry(1f, ((RecargaCompany) companias.get(0)).getMonto()));
        entries.add(new BarEntry(2f, ((RecargaCompany) companias.get(1)).getMonto()));
        entries.add(new BarEntry(3f, ((RecargaCompany) companias.get(2)).getMonto()));
        entries.add(new BarEntry(4f, ((RecargaCompany) companias.get(3)).getMonto()));
        entries.add(new BarEntry(5f, ((RecargaCompany) companias.get(4)).getMonto()));
        entries.add(new BarEntry(6f, ((RecargaCompany) companias.get(5)).getMonto()));

        BarDataSet set1;
        set1 = new BarDataSet(entries, "Bar");
        set1.setColors(ColorTemplate.COLORFUL_COLORS);
        set1.setValueTextColor(Color.BLACK);
        set1.setValueTextSize(10f);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Bar labels drop the fraction and use US grouping, so 1234.7 shows as "1,234".
        set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return NumberFormat.getNumberInstance(Locale.US).format((int) value);
            }
        });

        // Bars are one x unit apart, so a width of 0.75 leaves a gap of 0.25 between neighbours.
        float barWidth = 0.75f;

        BarData d = new BarData(set1);
        d.setBarWidth(barWidth);

        return d;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stores the activity for onCreateOptionsMenu and the theme palette callback, which both
        // use act.
        this.act = getActivity();

        App.setCurrentPage("recargas");

        Theme.checkTheme();

        getActivity().setTitle(Co.get(R.string.str_recargas));

    }

    /**
     * Any picker whose tag is not "pickerFrom" is treated as the end date, which covers the
     * "pickerTo" picker.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (view.getTag().equals("pickerFrom")) {
            year_from = year;
            month_from = monthOfYear;
            day_from = dayOfMonth;
            showDateFrom(year, (monthOfYear + 1), dayOfMonth);
        } else {
            year_to = year;
            month_to = monthOfYear;
            day_to = dayOfMonth;
            showDateTo(year, (monthOfYear + 1), dayOfMonth);
        }
    }

    /**
     * Expects a one-based month and pads day and month to two digits, so day 7 of month 3 becomes
     * "07/03/" followed by the year.
     */
    public final void showDateFrom(int year, int month, int dayOfMonth){
        String dia = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
        String mes = month < 10 ? "0" + month : "" + month;
        this.input_fecha_desde.setText(dia + "/" + mes + "/" + year);
    }

    public final void showDateTo(int year, int month, int dayOfMonth){
        String dia = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
        String mes = month < 10 ? "0" + month : "" + month;
        this.input_fecha_hasta.setText(dia + "/" + mes + "/" + year);
    }

    /**
     * Shows the progress overlay at full opacity and hides the list until stopLoading brings it
     * back.
     */
    public static void startLoading(){
        lyt_progress.setVisibility(View.VISIBLE);
        lyt_progress.setAlpha(1.0f);
        recyclerViewRecarga.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the chart data from the montos onResult has just set, animates the bars over 2000
     * ms, and refreshes the list from the shared recargas.
     */
    public static void evalDataResult(){
        mChart.setData(generateBarData());
        mChart.animateY(2000);
        mChart.invalidate();
        recargaAdapter.notifyDataSetChanged();
    }

    /**
     * Two delayed steps on the calling thread's Handler: the overlay starts fading at 100 ms, and
     * the list becomes visible with a new layout manager at 400 ms.
     */
    public static void stopLoading(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewAnimation.fadeOut(lyt_progress);
            }
        }, LOADING_DURATION);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerViewRecarga.setVisibility(View.VISIBLE);
                recyclerViewRecarga.setLayoutManager(new LinearLayoutManager(App.activity()));
                recyclerViewRecarga.setHasFixedSize(true);
            }
        }, LOADING_DURATION + 300);
    }

    /**
     * Builds the history query from the two displayed dates in dd/MM/yyyy form with detallado set
     * to 0, switches the dialog to loading, then sends it; a JSONException while building skips
     * both steps and is only logged.
     */
    public void request() {
        JSONObject query = new JSONObject();
        try {

            query.put("action", "APP_RECARGAS_HISTORY");
            query.put("fecha_desde", this.input_fecha_desde.getText().toString());
            query.put("fecha_hasta", this.input_fecha_hasta.getText().toString());
            query.put("detallado", 0);

            // Loading starts before the send so the overlay is up whatever moment the reply
            // arrives.
            startLoading();
            Server.send(query);
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Applies a history reply on the UI thread; stopLoading runs first, so the overlay is cleared
     * for both success and failure replies.
     */
    public static void onResult(JSONObject data) {
        App.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{

                    stopLoading();

                    if(data.getBoolean("success")){

                        // Clears rather than replaces the list, because the adapter holds this
                        // same list instance.
                        recargas.clear();
                        JSONArray recargas_rr = data.getJSONArray("recargas");
                        for(int i = 0; i<recargas_rr.length(); i++){
                            JSONObject row = recargas_rr.getJSONObject(i);
                            recargas.add(new Recarga(null, row.getString("compania"), row.getString("monto"), null, 0, row.getString("fecha")));
                        }

                        ((RecargaCompany) companias.get(0)).setMonto(data.getJSONObject("ventas").getInt("claro"));
                        ((RecargaCompany) companias.get(1)).setMonto(data.getJSONObject("ventas").getInt("orange"));
                        ((RecargaCompany) companias.get(2)).setMonto(data.getJSONObject("ventas").getInt("viva"));
                        ((RecargaCompany) companias.get(3)).setMonto(data.getJSONObject("ventas").getInt("tricom"));
                        ((RecargaCompany) companias.get(4)).setMonto(data.getJSONObject("ventas").getInt("digicel"));
                        ((RecargaCompany) companias.get(5)).setMonto(data.getJSONObject("ventas").getInt("natcom"));

                        // Total and commission are shown as the strings the server sends, without
                        // local formatting.
                        txt_ventas.setText(data.getJSONObject("ventas").getString("total"));
                        txt_comision.setText(data.getJSONObject("ventas").getString("comision"));

                        // Chart and list are refreshed only after every monto and the totals have
                        // been updated.
                        evalDataResult();

                    } else {
                        // On a failed reply the previous list, montos and chart are left unchanged
                        // and only the server message is shown.
                        Notify.error(data.getString("msg"));
                    }
                } catch (JSONException e) {
                    Log.printStackTrace(e);
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the event; unmatched ids fall through to the
        // superclass.
        if (item.getItemId() == R.id.icon_saldo) {
            RecargaMaster.requestSaldo();
            return true;
        }
        if (item.getItemId() == R.id.icon_void) {
            RecargaMaster.requestList();
            return true;
        }
        if (item.getItemId() == R.id.icon_reporte) {
            showModalReporte();
            return true;
        }
        if (item.getItemId() == R.id.icon_theme) {
            // The palette callback hands the chosen value to updateThemeColor.
            Theme.showPallete(act, r -> updateThemeColor(r));
            return true;
        }
        if (item.getItemId() == R.id.icon_printer) {
            Printer.vincular();
            return true;
        }
        if (item.getItemId() == R.id.icon_update) {
            Update.init();
            return true;
        }
        if (item.getItemId() == R.id.icon_exit) {
            Modal.confirmExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs the call and exits the app through App.exitApp.
     */
    public final void updateThemeColor(int color) {
        Log.w("updateThemeColor()");
        App.exitApp();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu resource depends on the seller type; both are expected to contain icon_reporte,
        // which is looked up below.
        if(Vendedor.isTipoRecarga()) {
            inflater.inflate(R.menu.menu_recargas2, menu);
        } else {
            inflater.inflate(R.menu.menu_recargas, menu);
        }
        // Keeps the inflated menu in Main.menu, where other code can reach it.
        Main.menu = menu;

        MenuItem menuItem = menu.findItem(R.id.icon_reporte);
        // Draws the report icon in white with the act reference set in onViewCreated.
        menuItem.setIcon(new IconicsDrawable(act, FontAwesome.Icon.faw_chart_bar).colorRes(R.color.white).actionBar());
    }
}
