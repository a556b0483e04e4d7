/*
 * Shows the plays of one ticket and offers actions on it: copy, send as an image, edit its
 * contact, and ask to void it. onViewCreated takes the ticket id from the host activity's intent,
 * looks the ticket up through Tickets and requests its plays. The static onResult appends each
 * returned play to the shared jugadas list and refreshes the adapter. The other static callbacks
 * report the result of contact updates and void requests. All of them use static state that
 * onViewCreated sets, so they rely on it having run.
 */
package com.solrinex.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fmlib.alert.FMAlert;
import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.adapter.tickets.TicketJugadasAdapter;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.helper.printer.PrinterTicketIMG;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.helper.tickets.TicketContacto;
import com.solrinex.app.helper.tickets.TicketCopiar;
import com.solrinex.app.helper.tickets.Tickets;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.tickets.Ticket;
import com.solrinex.app.model.venta.Jugada;
import com.solrinex.app.util.Log;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.foundation_icons_typeface_library.FoundationIcons;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketJugadasFragment extends Fragment {

    /**
     * Kept static so the static callbacks can reach runOnUiThread.
     */
    public static Activity mAct;

    public static LinearLayout layout_2;

    /**
     * Holds Jugada objects; it also feeds the image that sendWhatsapp sends.
     */
    public static ArrayList jugadas;

    public static Ticket ticket;

    public static TicketJugadasAdapter adaptador;

    public ListView listview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout_2 = (LinearLayout) inflater.inflate(R.layout.ticketjugadas_activity, container, false);

        setHasOptionsMenu(true);

        return layout_2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAct = getActivity();

        Theme.checkTheme();

        jugadas = new ArrayList<Jugada>();

        // The adapter gets no list here; onResult only fills jugadas and calls
        // notifyDataSetChanged.
        adaptador = new TicketJugadasAdapter();

        listview = (ListView)layout_2.findViewById(R.id.ticket_jugadas_list);
        listview.setAdapter(adaptador);

        // The activity's intent must carry a string array under Main.TRANSACTION_DATA with at
        // least two entries; the one at index 1 is the ticket id.
        Bundle extras = mAct.getIntent().getExtras();
        String[] transactions_data = extras.getStringArray(Main.TRANSACTION_DATA);
        String ticket_id = transactions_data[1];

        // The ticket found here is used by the menu, every action and every callback.
        ticket = Tickets.get(ticket_id);

        request();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the whole host activity, not just this fragment.
        if (item.getItemId() == android.R.id.home) {
            mAct.finish();
            return true;
        }else if(item.getItemId() == R.id.icon_copy){
            TicketCopiar.copiarPreguntar(ticket.getId());
            return true;
        }else if(item.getItemId() == R.id.icon_whatsapp){
            sendWhatsapp();
            return true;
        }else if(item.getItemId() == R.id.icon_contact){
            showContacts();
            return true;
        }else if(item.getItemId() == R.id.icon_void){
            requestVoid();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_tickets_jugadas, menu);

        menu.findItem(R.id.icon_copy).setIcon(
                new IconicsDrawable(mAct, FontAwesome.Icon.faw_file)
                        .colorRes(R.color.white)
                        .actionBar()
        );

        menu.findItem(R.id.icon_void).setIcon(
                new IconicsDrawable(mAct, FoundationIcons.Icon.fou_page_delete)
                        .colorRes(R.color.white)
                        .actionBar()
        );

        // Both items start hidden. WhatsApp appears only when Empresa allows it, and void only
        // while the status is exactly "Pendiente" (a case-sensitive match).
        menu.findItem(R.id.icon_whatsapp).setVisible(false);
        menu.findItem(R.id.icon_void).setVisible(false);

        if(Empresa.hasTicketSendWhatsapp()) {
            menu.findItem(R.id.icon_whatsapp).setVisible(true);
        }

        Log.d("t estatus: "+ticket.getEstatus());

        if(ticket.getEstatus().equals("Pendiente")){
            menu.findItem(R.id.icon_void).setVisible(true);
        }
    }

    public void request(){
        JSONObject data = new JSONObject();
        try {

            data.put("action", "APP_TICKETJUGADAS");
            // The plays arrive later through onResult, which appends them to jugadas.
            data.put("ticketId", ticket.getId());

            Server.send(data);

        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    public void requestVoid(){

        // The void request is sent only after the user confirms; cancelling just closes the
        // dialog.
        FMAlert dialog = new FMAlert(App.activity(), 3);
        dialog
                .setTitleText(Co.get(R.string.ticket_anular_confirm))
                .setConfirmText(Co.get(R.string.str_proceder_yes))
                .setConfirmClickListener(new FMAlert.OnSweetClickListener() {
                    @Override
                    public void onClick(FMAlert sDialog) {
                        sDialog.dismissWithAnimation();

                        JSONObject data = new JSONObject();

                        try {
                            data.put("action", "APP_TICKET_REQUEST_VOID");
                            data.put("ticketId", ticket.getId());

                            Server.send(data);
                        }
                        catch (JSONException ex) {
                            Log.printStackTrace(ex);
                        }
                    }
                })
                .showCancelButton(true)
                .setCancelText(Co.get(R.string.str_no))
                .setCancelClickListener(new FMAlert.OnSweetClickListener() {
                    @Override
                    public void onClick(FMAlert sDialog) {
                        sDialog.cancel();
                    }
                });
        dialog.show();
    }

    /**
     * Appends to jugadas without clearing it. The list starts empty only because onViewCreated
     * recreates it, so a second reply for the same view would duplicate rows.
     */
    public static void onResult(JSONObject data){
        Log.i("TicketJugadasFragment.onResult()");
        try {

            if (data.getBoolean("success")){

                JSONArray jugadas_arr = data.getJSONArray("jugadas");

                // If a play is malformed, the plays before it stay in the list; the finally block
                // still refreshes the adapter.
                for (int i=0; i<jugadas_arr.length(); i++) {
                    JSONObject jugada = jugadas_arr.getJSONObject(i);

                    jugadas.add(new Jugada(jugada.getString("numero"), jugada.getString("loteria"), jugada.getString("valor"), jugada.getString("jugstr")));
                }

            }else{
                Notify.error(data.getString("msg"));
            }

        }catch (JSONException e) {
            Log.printStackTrace(e);
        }
        finally {
            // Runs after success, failure or a parse error, and always updates the adapter on the
            // UI thread.
            mAct.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    adaptador.notifyDataSetChanged();
                }
            });
        }
    }

    public static void onResultUpdateTicketContact(JSONObject data){
        try {

            if (data.getBoolean("success")){

                // A successful reply with no "contacto" field clears the local contact to an empty
                // string.
                if (data.has("contacto")) {
                    ticket.setContacto(data.getString("contacto"));
                }
                else {
                    ticket.setContacto("");
                }

                // The ticket number is added to the end of the success text.
                Notify.success(Co.get(R.string.contact_ticket_actualizado_title), Co.get(R.string.contact_ticket_actualizado_text) + ticket.getTicket());
            }else{
                Notify.error(data.getString("msg"));
            }

        }catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Only shows the server's message; the ticket's status and the void menu item are not changed
     * here.
     */
    public static void onResultRequestVoid(final JSONObject data){
        try {
            if (data.getBoolean("success")){
                Notify.success(data.getString("msg"));
            }
            else{
                Notify.error(data.getString("msg"));
            }
        }
        catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    public final void sendWhatsapp() {
        // The image is built from whatever plays are loaded at the time; if this is tapped before
        // the reply arrives, the list can be empty.
        PrinterTicketIMG printer = new PrinterTicketIMG(jugadas, ticket.getId(), ticket.getTicket(), ticket.getCodigo(), ticket.getFecha());
        printer.send();
    }

    public final void showContacts() {
        TicketContacto contacto = new TicketContacto();

        // Starts editing with the current contact. The local ticket changes only when
        // onResultUpdateTicketContact gets a successful reply.
        contacto.forEdit(ticket.getId(), ticket.getContacto());
    }
}
