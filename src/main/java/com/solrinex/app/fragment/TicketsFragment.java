/*
 * Shows a server-fetched list of tickets for one date and filters it locally by send type, prize
 * status and contact. onCreateView sets today's date and the default filters. onViewCreated wires
 * up the spinner, date field, search icon and list, then calls request. request shows the progress
 * layout and sends an APP_TICKETS action with the date text. The static onResult refills Tickets
 * from the response, and draw rebuilds items from Tickets under filter_type and filter_contact;
 * stopLoading then reveals the list or the empty view after fixed delays. Views, filters, items
 * and the adapter are static so onResult and draw can reach them, and each new view creation
 * overwrites them.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.adapter.tickets.TicketsAdapter;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Go;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.helper.contactos.Contactos;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.helper.tickets.Tickets;
import com.solrinex.app.model.Contacto;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.tickets.Ticket;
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

public class TicketsFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Milliseconds before the progress layout fades out; the list or empty view is shown 200 ms
     * after that.
     */
    public static int LOADING_DURATION = 1000;
    public static LinearLayout lyt_progress, layout_2;
    public static View viewEmpty;
    public Spinner ticket_type;
    public ImageView consultar;
    public EditText input_fecha;
    public int year, month, day;
    /**
     * ticket_types_ops holds the spinner labels and types_values the matching filter codes at the
     * same index; contacts starts with a placeholder entry followed by names in Contactos order.
     */
    public List ticket_types_ops, contacts;
    public List types_values;

    /**
     * One of "all", "printer", "whatsapp", "none" or "premiados"; filter_contact is a contact id,
     * and null means any contact.
     */
    public static String filter_type;
    public static String filter_contact;
    public ArrayAdapter ticket_type_adapter;
    public static RecyclerView recyclerView;
    public static TicketsAdapter adaptador;
    /**
     * The filtered list the adapter displays; draw clears and refills this same instance, because
     * adaptador was built with this reference.
     */
    public static List<Ticket> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout_2 = (LinearLayout) inflater.inflate(R.layout.tickets_fragment, container, false);

        setHasOptionsMenu(true);

        year = Time.getYearNum();
        // Stored zero-based, as DatePickerDialog expects; it is shifted by one only when shown.
        month = Time.getMesNum() - 1;
        day = Time.getDiaNum();

        filter_type = "all";
        filter_contact = null;

        // Must exist before onViewCreated builds adaptador around it.
        items = new ArrayList<>();

        return layout_2;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        App.setCurrentPage("tickets");

        Theme.checkTheme();

        getActivity().setTitle(Co.get(R.string.str_tickets));

        viewEmpty = (View) layout_2.findViewById(R.id.view_empty);

        lyt_progress = (LinearLayout) layout_2.findViewById(R.id.lyt_progress);
        ProgressBar progressBar = (ProgressBar) lyt_progress.findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(Theme.getThemeColorLight(), PorterDuff.Mode.MULTIPLY);
        lyt_progress.setVisibility(View.GONE);

        Tickets.reset();

        adaptador = new TicketsAdapter(getActivity(), items);

        // Has to run before the spinner adapter is built, since that adapter reads
        // ticket_types_ops.
        makeSpinnerList();

        ticket_type = (Spinner) layout_2.findViewById(R.id.ticket_type);

        ticket_type_adapter = new ArrayAdapter(App.activity(), android.R.layout.simple_spinner_item, ticket_types_ops);
        ticket_type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ticket_type.setAdapter(ticket_type_adapter);

        ticket_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // The spinner position indexes types_values because it runs parallel to the label
                // list; picking a type also clears the contact filter and redraws from the tickets
                // already loaded, without a new request.
                filter_type = (String) types_values.get(position);
                filter_contact = null;
                draw();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });

        input_fecha = (EditText) layout_2.findViewById(R.id.fecha);
        // With no input type the keyboard does not open, so the date can only be changed through
        // the picker.
        input_fecha.setInputType(InputType.TYPE_NULL);
        input_fecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens at the stored year, zero-based month and day, so the picker reopens at the
                // last date chosen.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        TicketsFragment.this,
                        year,
                        month,
                        day
                );
                datePickerDialog.setAccentColor(Theme.getThemeColorTrue());
                datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        consultar = (ImageView) layout_2.findViewById(R.id.consultar);
        consultar.setBackground(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_search)
                .color(Color.GRAY)
                .actionBar()
        );
        consultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this icon fetches again; choosing a date by itself just updates the text
                // field.
                request();
            }
        });

        recyclerView = (RecyclerView) layout_2.findViewById(R.id.tickets_list);
        recyclerView.setLayoutManager(new LinearLayoutManager((getActivity())));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adaptador);
        adaptador.setOnItemClickListener(new TicketsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Ticket obj, final int position) {
                Go.openTicket(obj.getId(), obj.getTicket());
            }
        });

        // Fills the date text before request at 177, which sends exactly this text.
        showDate(year, month+1, day);

        request();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        // Keeps the zero-based month and displays it plus one; picking March gives monthOfYear 2,
        // which is stored as 2 and shown as 03.
        this.month = monthOfYear;
        this.day = dayOfMonth;
        showDate(year, monthOfYear+1, dayOfMonth);
    }

    /**
     * Zero-pads day and month to a dd/MM/yyyy string; for example day 5 and month 3 become
     * "05/03/" followed by the year.
     */
    public final void showDate(int year,int month, int day) {
        String dia, mes;
        if (day < 10) {
            dia = "0"+day;
        } else {
            dia = day + "";
        }
        if (month < 10) {
            mes = "0"+month;
        } else {
            mes = month + "";
        }
        input_fecha.setText(dia+"/"+mes+"/"+year);
    }

    /**
     * "all" is always the first option and "premiados" always the last; printer, whatsapp and none
     * appear only when the matching Empresa flag is set. With only WhatsApp enabled, the labels
     * are all, whatsapp and premiados, with values "all", "whatsapp" and "premiados".
     */
    public void makeSpinnerList() {
        contacts = new ArrayList();
        contacts.add(" - Todos -");

        // Loaded before getAll is read; the contact dialog later maps its index back through
        // Contactos.get in this same order.
        Contactos.load();
        for (Contacto c : (List<Contacto>) Contactos.getAll()) {
            contacts.add(c.getName());
        }

        types_values = new ArrayList();
        types_values.add("all");

        ticket_types_ops = new ArrayList();
        ticket_types_ops.add(Co.get(R.string.str_all));

        if (Empresa.hasTicketSendImpresora()) {
            ticket_types_ops.add(Co.get(R.string.str_printer));
            types_values.add("printer");
        }
        if (Empresa.hasTicketSendWhatsapp()) {
            ticket_types_ops.add(Co.get(R.string.str_whatsapp));
            types_values.add("whatsapp");
        }
        if (Empresa.hasTicketSendNone()) {
            ticket_types_ops.add(Co.get(R.string.str_none));
            types_values.add("none");
        }

        ticket_types_ops.add(Co.get(R.string.str_premiados));
        types_values.add("premiados");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.icon_tickets_filter) {
            showContactFilter();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_tickets, menu);
        // Stores the inflated menu in the shared Main.menu field.
        Main.menu = menu;
        menu.getItem(0).setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_address_book)
                .colorRes(R.color.white)
                .actionBar()
        );
        // The contact filter icon starts hidden.
        menu.getItem(0).setVisible(false);
    }

    /**
     * For a send type, a ticket must match that type and, if set, the contact id. For "premiados"
     * only isPremiado counts and the contact filter is ignored. For "all" every ticket passes,
     * subject to the contact filter. With filter_type "whatsapp" and filter_contact "12", a
     * whatsapp ticket from contact 12 is kept and a printer ticket is dropped.
     */
    public static void draw() {
        items.clear();
        for (int i = 0; i < Tickets.count(); i++) {
            Ticket t = Tickets.get(i);
            if ("none".equals(filter_type) ||
                    "whatsapp".equals(filter_type) ||
                    "printer".equals(filter_type)
                    ) {
                if (t.getType().equals(filter_type)) {
                    if (filter_contact == null) {
                        items.add(t);
                    } else {
                        if(filter_contact.equals(t.getContacto())) {
                            items.add(t);
                        }
                    }
                }
            } else if ("premiados".equals(filter_type)) {
                if (t.isPremiado()) items.add(t);
            } else {
                if (filter_contact == null) {
                    items.add(t);
                } else {
                    if(filter_contact.equals(t.getContacto())) {
                        items.add(t);
                    }
                }
            }
        }

        // Posts to the UI thread so the adapter and the views are only touched there.
        App.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adaptador.notifyDataSetChanged();
                stopLoading();
            }
        });
    }

    public void showContactFilter() {
        new MaterialDialog.Builder(App.activity())
                .items(contacts)
                .itemsCallback(new MaterialDialog.ListCallback(){
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            filter_contact = null;
                        } else {
                            filter_contact = Contactos.get(which-1).getId();
                        }
                        draw();
                    }
                })
                .show();
    }

    /**
     * Hides both the list and the empty view while loading; stopLoading decides which one to
     * reveal.
     */
    public static void startLoading() {
        recyclerView.setVisibility(View.GONE);
        viewEmpty.setVisibility(View.GONE);
        lyt_progress.setVisibility(View.VISIBLE);
        lyt_progress.setAlpha(1.0f);
    }

    /**
     * Two delayed posts on the calling thread's looper: the progress fades after LOADING_DURATION,
     * and 200 ms later the empty view or the list is shown, depending on whether items is empty.
     */
    public static void stopLoading() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewAnimation.fadeOut(lyt_progress);
            }
        }, LOADING_DURATION);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (items.size() == 0) {
                    viewEmpty.setVisibility(View.VISIBLE);
                } else {
                    viewEmpty.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }, LOADING_DURATION+200);
    }

    public void request() {
        // The date goes out as the displayed dd/MM/yyyy text, not as separate numbers.
        JSONObject data = new JSONObject();

        try {
            data.put(
                    "action",
                    "APP_TICKETS"
            );
            data.put(
                    "fecha",
                    input_fecha.getText().toString()
            );
            // The progress layout is shown before sending, so it is visible for the whole wait.
            startLoading();
            Server.send(data);
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    public static void onResult(JSONObject data) {
        try {
            // "tickets" is read before "success", so a response without that array goes to the
            // outer catch and its msg is never shown.
            JSONArray tickets_arr = data.getJSONArray("tickets");
            if (data.getBoolean("success")) {
                try {
                    // Tickets is replaced only on success; a failed response keeps the previous
                    // tickets. A parse error partway through stops the loop but keeps the tickets
                    // added before it.
                    Tickets.clear();
                    JSONObject obj_ticket;
                    for (int i = 0; i < tickets_arr.length(); i++) {
                        obj_ticket = tickets_arr.getJSONObject(i);
                        Tickets.add(new Ticket(
                                obj_ticket.getString("id"),
                                obj_ticket.getString("tipo"),
                                obj_ticket.getString("ticket"),
                                obj_ticket.getString("codigo"),
                                obj_ticket.getString("fecha"),
                                obj_ticket.getString("monto"),
                                obj_ticket.getString("estatus"),
                                obj_ticket.getString("contacto"),
                                obj_ticket.getString("premio")
                        ));
                    }
                } catch (JSONException e) {
                    Log.printStackTrace(e);
                }
            } else {
                Notify.error(data.getString("msg"));
            }
        } catch (JSONException e) {
            Log.printStackTrace(e);
        } finally {
            // Runs on every path, so the list is redrawn and the loading state ends even after an
            // error.
            draw();
        }
    }

    public static LinearLayout getLayout() {
        // Returns the root layout from the last onCreateView.
        return layout_2;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the current page again when the fragment returns to the foreground, since another
        // page may have changed it.
        App.setCurrentPage("tickets");
    }
}
