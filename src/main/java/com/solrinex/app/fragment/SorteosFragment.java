/*
 * Lets the user pick a date, asks the server for the draw results of that date and lists them; the
 * list can also be printed. onCreateView sets the date fields to today, and onViewCreated wires
 * the views and sends the first request. The reply goes to the static onResult, which refills the
 * shared static items list and then hides the spinner on the UI thread. The static fields hold the
 * views of the most recently created instance, so onResult, startLoading and stopLoading work only
 * after onViewCreated has run.
 */
package com.solrinex.app.fragment;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.adapter.sorteos.SorteosAdapter;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.helper.printer.Printer;
import com.solrinex.app.helper.printer.PrinterSorteos;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.model.sorteos.Sorteo;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.Time;
import com.solrinex.app.widget.DividerItemDecoration;
import com.solrinex.app.widget.ViewAnimation;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SorteosFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Static so the static loading and result methods can reach these views and this list without
     * a fragment instance.
     */
    public static View lytEmpty;
    public static List items;
    public static SorteosAdapter adapter;
    public static RecyclerView recyclerView;
    public static LinearLayout lytProgress, layout_2;
    public EditText input_fecha;
    public ImageView consultar;
    /**
     * month is kept zero-based, as the date picker uses it; only showDate adds one back, for
     * display.
     */
    public int year, month, day;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout_2 = (LinearLayout) inflater.inflate(R.layout.fragment_sorteos, container, false);

        setHasOptionsMenu(true);

        year = Time.getYearNum();
        month = Time.getMesNum() - 1;
        day = Time.getDiaNum();

        // A new list on each view creation; the adapter built in onViewCreated gets this same
        // list, so onResult's clear and add calls show up in the adapter.
        items = new ArrayList<>();

        input_fecha = (EditText) layout_2.findViewById(R.id.fecha);
        // TYPE_NULL keeps the soft keyboard from opening, so the date changes only through the
        // picker opened on click.
        input_fecha.setInputType(InputType.TYPE_NULL);

        return layout_2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        App.setCurrentPage("sorteos");

        Theme.checkTheme();

        getActivity().setTitle(Co.get(R.string.str_sorteos));

        lytEmpty = layout_2.findViewById(R.id.lytEmpty);
        lytProgress = (LinearLayout) layout_2.findViewById(R.id.lytProgress);
        ((ProgressBar) lytProgress.findViewById(R.id.progressBar)).getIndeterminateDrawable().setColorFilter(Theme.getThemeColorLight(), PorterDuff.Mode.MULTIPLY);
        // Hidden until startLoading makes it visible.
        lytProgress.setVisibility(View.GONE);

        adapter = new SorteosAdapter(getActivity(), items);

        recyclerView = (RecyclerView) layout_2.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recyclerView.setAdapter(adapter);

        input_fecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the last chosen date, because onDateSet writes the choice
                // back into year, month and day.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        SorteosFragment.this,
                        year,
                        month,
                        day
                );
                datePickerDialog.setAccentColor(Theme.getThemeColorTrue());
                datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        consultar = (ImageView)layout_2.findViewById(R.id.consultar);
        consultar.setBackground(
                new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_search)
                        .color(Color.GRAY)
                        .actionBar()
        );
        consultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request();
            }
        });

        // The field must be filled before request, because request sends the field's text as the
        // date.
        showDate(year, month+1, day);

        request();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // A new date only updates the fields and the text; nothing is fetched until the search
        // icon is tapped.
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;

        showDate(year, monthOfYear+1, dayOfMonth);
    }

    public final void showDate(int year, int month, int day) {
        // Each part is zero-padded to two digits, so day 5 and month 3 become "05/03/" followed by
        // the year.
        String diaStr = (day < 10? "0"+day : day+""),
                mesStr = (month < 10? "0"+month : month+"");

        input_fecha.setText(diaStr+"/"+mesStr+"/"+year);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.icon_print) {
            print();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sorteos, menu);
        Main.menu = menu;

        // The icon is set by position, so the print item has to stay first in menu_sorteos.
        menu.getItem(0).setIcon(
                new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_print)
                        .colorRes(R.color.white)
                        .actionBar()
        );
    }

    /**
     * Alpha is reset to 1 in case an earlier stopLoading left the spinner faded.
     */
    public static void startLoading(){
        recyclerView.setVisibility(View.GONE);
        lytEmpty.setVisibility(View.GONE);
        lytProgress.setVisibility(View.VISIBLE);
        lytProgress.setAlpha(1);
    }

    public static void stopLoading(){
        // The spinner fades after 1000 ms. At 1500 ms either the list or the empty view is shown,
        // depending on the size of items at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewAnimation.fadeOut(lytProgress);
            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(items.size() == 0){
                    lytEmpty.setVisibility(View.VISIBLE);
                }else {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }, 1500);
    }

    /**
     * Sends the shown date text, in dd/MM/yyyy form, under the "fecha" key. startLoading runs only
     * after both puts succeed, so a JSONException leaves the spinner hidden.
     */
    public void request(){
        JSONObject data = new JSONObject();
        try {

            data.put("action", "APP_SORTEOS");
            data.put("fecha", input_fecha.getText().toString());

            startLoading();
            Server.send(data);

        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Expects "success" and a "sorteos" array of objects with loteria_id, primera, segunda and
     * tercera, plus "msg" when the request fails.
     */
    public static void onResult(final JSONObject data){
        try {

            // The array is read before success is checked. A reply without it goes to the outer
            // catch, even a failed one, and its msg is never shown.
            JSONArray sorteos_arr = data.getJSONArray("sorteos");

            if(data.getBoolean("success")){

                // The list is cleared only on success; after a failure the previous results stay
                // on screen.
                items.clear();

                // If one entry is malformed, the entries parsed before it stay and the rest are
                // skipped.
                try {
                    for (int i = 0; i < sorteos_arr.length(); i++) {
                        JSONObject obj_sorteo = sorteos_arr.getJSONObject(i);

                        items.add(
                                new Sorteo(
                                        obj_sorteo.getString("loteria_id"),
                                        obj_sorteo.getString("primera"),
                                        obj_sorteo.getString("segunda"),
                                        obj_sorteo.getString("tercera")
                                )
                        );
                    }

                }catch (JSONException e) {
                    Log.printStackTrace(e);
                }

            }else{
                Notify.error(data.getString("msg"));
            }

        }catch (JSONException e) {
            Log.printStackTrace(e);
        } finally {
            // The finally block runs on every path, so the spinner is stopped even after an error.
            // The views are touched on the UI thread.
            App.activity().runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    stopLoading();
                }
            });
        }
    }

    public void print(){
        // Returns without doing anything when the printer is not ready.
        if(Printer.isReady() == false){
            return;
        }

        // Prints whatever is in items together with the current field text. If the date was
        // changed without a new search, the printed date and the results can differ.
        PrinterSorteos printerSorteos = new PrinterSorteos(input_fecha.getText().toString().trim(), items);
        printerSorteos.print();
    }

    public static LinearLayout getLayout() {
        return layout_2;
    }
}
