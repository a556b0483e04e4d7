/*
 * Builds sale, void, pay and limit-check requests for the current list of plays and handles the
 * server's JSON replies to them. Outgoing requests are JSON objects tagged with an "action" and
 * handed to Server.send or Server.sending. Most reply handlers read a "success" flag and then
 * either continue the flow on the UI thread or show the server's "msg" text as an error. Two
 * static fields carry state from a send to its reply: type_venta, which sendTicket sets and
 * venderResult reads to choose the output channel, and is_sending. The copy and combine replies
 * re-post themselves after a delay until the sale page is active.
 */
package com.solrinex.app.helper.venta;

import android.os.Handler;

import com.fmlib.alert.FMAlert;
import com.solrinex.app.R;
import com.solrinex.app.activity.HolderActivity;
import com.solrinex.app.fragment.VentaFragment;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.DB;
import com.solrinex.app.helper.Go;
import com.solrinex.app.helper.Modal;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.Sesion;
import com.solrinex.app.helper.printer.Printer;
import com.solrinex.app.helper.printer.PrinterTicket;
import com.solrinex.app.helper.printer.PrinterTicketIMG;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.helper.tickets.TicketAnular;
import com.solrinex.app.helper.tickets.TicketContacto;
import com.solrinex.app.helper.tickets.TicketCopiar;
import com.solrinex.app.helper.tickets.TicketPagar;
import com.solrinex.app.model.venta.Jugada;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VentaTicket {

    /**
     * Sales channel of the most recent sendTicket call ("printer", "whatsapp", "none" or any other
     * value). It is static so that venderResult, which runs later when the reply arrives, can
     * decide whether to print, send an image or output nothing.
     */
    public static String type_venta;

    /**
     * Set to true by sendTicket right after the sale request is handed to Server.send; nothing in
     * this class sets it back to false.
     */
    public static boolean is_sending = false;

    /**
     * Handles the reply to a pay-by-barcode request. On success the returned ticket code goes to
     * TicketPagar.pagarCodigo on the UI thread. On failure, "pagado" is shown as the localized
     * already-paid text and any other message is shown as sent. A reply missing a key that its
     * branch needs only logs the JSONException.
     */
    public static void payResult(final JSONObject data){
        Log.d("Ticket.payResult()");

        try {
            Boolean success = data.getBoolean("success");
            if(success){
                final String ticket = data.getString("ticket");

                App.activity().runOnUiThread(new Runnable() {
                    public void run() {
                        TicketPagar.pagarCodigo(ticket);
                    }
                });
            }else{
                String msg = data.getString("msg");

                if("pagado".equals(msg)){
                    Notify.error(Co.get(R.string.str_ticket_pagado));
                }else{
                    Notify.error(data.getString("msg"));
                }
            }
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * The loading indicator is stopped before parsing, so it closes for every reply, including
     * malformed ones. Both success and a "pagado" failure open the winning-ticket modal with the
     * full reply, so an already-paid ticket still shows its details; only other messages become an
     * error notification.
     */
    public static void payCodeResult(final JSONObject data){
        Log.d("Ticket.payCodeResult()");
        Notify.loadingStop();
        try {
            Boolean success = data.getBoolean("success");
            if(success){
                App.activity().runOnUiThread(new Runnable() {
                    public void run() {
                       Modal.ticketGanador(data);
                    }
                });
            }else{
                String msg = data.getString("msg");

                if(msg.equals("pagado")){
                    App.activity().runOnUiThread(new Runnable() {
                        public void run() {
                            Modal.ticketGanador(data);
                        }
                    });
                }else{
                    Notify.error(data.getString("msg"));
                }
            }
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Handles the reply to a void request. Success passes the returned ticket code to
     * TicketAnular.anularCodigo on the UI thread; failure shows the server's message.
     */
    public static void cancelResult(final JSONObject data){

        try {
            Boolean success = data.getBoolean("success");
            if(success){
                Log.d("bien");
                final String ticket = data.getString("ticket");

                App.activity().runOnUiThread(new Runnable() {
                    public void run() {
                        TicketAnular.anularCodigo(ticket);
                    }
                });
            }else{
                Notify.error(data.getString("msg"));
            }
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * The server's "msg" is shown as a success or an error notification, according to the
     * "success" flag.
     */
    public static void cancelCodeResult(final JSONObject data){

        try {
            Boolean success = data.getBoolean("success");
            if(success){
                Notify.success(data.getString("msg"));
            }else{
                Notify.error(data.getString("msg"));
            }
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * The copied plays can be loaded only after the copy dialog is closed and the "vender" page is
     * active. Each branch that changes the screen re-posts this same method with the same reply
     * after a delay, so the checks run again once navigation has settled. Example: dialog open and
     * sale page not active closes the dialog, navigates, and retries after 200 ms.
     */
    public static void copyResult(final JSONObject data){

        try {
            Boolean success = data.getBoolean("success");
            if(success){

                // Modal copiar abierto
                if(HolderActivity.isOpen()){
                    HolderActivity.close();

                    if(! App.isActivePage("vender")){
                        Go.venta();
                    }

                    // The Handler is created inside runOnUiThread, so it binds to the main looper
                    // whatever thread delivered the reply.
                    App.activity().runOnUiThread(new Runnable() {
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    VentaTicket.copyResult(data);
                                }
                            }, 200);
                        }
                    });
                }else{
                    if(! App.isActivePage("vender")){
                        Go.venta();

                        App.activity().runOnUiThread(new Runnable() {
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        VentaTicket.copyResult(data);
                                    }
                                }, 500);
                            }
                        });
                    }else{
                        // The copied plays are loaded only on this branch, where the dialog is
                        // closed and the sale page is already active; a missing "jugadas" array
                        // ends in the logged JSONException.
                        VentaFragment.reloadFromCopy(data.getJSONArray("jugadas"));
                    }
                }

            }else{
                String msg = data.getString("msg");
                // A "duplicados" failure does not become an error: the full reply is handed to
                // TicketCopiar.duplicadoPreguntar on the UI thread so the user can decide.
                if(msg.equals("duplicados")){
                    App.activity().runOnUiThread(new Runnable() {
                        public void run() {
                            TicketCopiar.duplicadoPreguntar(data);
                        }
                    });
                }else{
                    Notify.error(data.getString("msg"));
                }
            }
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Navigation comes before the reply is read. While the sale page is not active, this method
     * navigates and re-posts itself after 1000 ms, repeating until the page is active. A
     * successful reply then reloads the fragment with the combined plays; a failed reply shows
     * nothing.
     */
    public static void combinarResult(final JSONObject data){

        if(! App.isActivePage("vender")){
            Go.venta();

            App.activity().runOnUiThread(new Runnable() {
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            VentaTicket.combinarResult(data);
                        }
                    }, 1000);
                }
            });
        }else{
            try {
                Boolean success = data.getBoolean("success");
                if(success){
                    VentaFragment.reloadFromCombinar(data.getJSONArray("jugadas"));
                }
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Handles the reply to APP_VENDER. On success it outputs the ticket through the channel stored
     * in type_venta, clears the plays and reloads the screen, then stores the barcode, ticket
     * number and plays string from the nested "data" object in the local database.
     */
    public static void venderResult(final JSONObject data){

        try {
            Boolean success = data.getBoolean("success");
            if(success){
                if("printer".equals(type_venta)){
                    new PrinterTicket(data).print();
                }else if("whatsapp".equals(type_venta)) {
                    // Jugadas.getAll() is read here, before the reset below, so the image contains
                    // the plays that were just sold.
                    new PrinterTicketIMG(data, Jugadas.getAll()).send();
                }

                //Reset jugadas y recargar venta
                Jugadas.reset();
                VentaFragment.reload();

                // The ticket fields come from the nested "data" object of the reply, not from the
                // top level. They are read after the reset, so a missing key skips only the local
                // save.
                String ticket_id = data.getJSONObject("data").getString("barcode");
                String ticket_num = data.getJSONObject("data").getString("ticket");
                String ticket_jugadas = data.getJSONObject("data").getString("jugadas");
                // Agregar ticket en local
                DB.getDB().saveTicket(ticket_id, ticket_num, ticket_jugadas);
            }else{
                // Limpiamos ultimo ticket ingresado
                VentaFragment.last_ticket = null;

                // Any "ticket_repetido" key marks this sale as already registered. The user can
                // void the existing ticket by its "id" or discard the current plays. Clearing
                // last_ticket above makes the next sendTicket store its own request regardless of
                // uuid.
                if(data.has("ticket_repetido"))
                {
                    // TICKET REPETIDO
                    final String ticket_id = data.getString("id");

                    App.activity().runOnUiThread(new Runnable() {
                        public void run() {
                            new FMAlert(App.activity(), 3)
                                    .setTitleText(Co.get(R.string.str_error_ticket_duplicado_title))
                                    .setContentText(Co.get(R.string.str_error_ticket_duplicado_line1)+ "\n" +Co.get(R.string.str_error_ticket_duplicado_line2))
                                    .setConfirmText(Co.get(R.string.str_anular))
                                    .setConfirmClickListener(new FMAlert.OnSweetClickListener() {
                                        @Override
                                        public void onClick(FMAlert sDialog) {
                                            sDialog.dismissWithAnimation();
                                            // Builds the same APP_ANULAR_BARCODE request as
                                            // anularSendRequest, using the duplicate's id. This
                                            // local data shadows the reply parameter.
                                            JSONObject data = new JSONObject();
                                            try {
                                                data.put("action", "APP_ANULAR_BARCODE");
                                                data.put("barcode", ticket_id);
                                                Server.sending(data);
                                            } catch (JSONException e) {
                                                Log.printStackTrace(e);
                                            }

                                        }
                                    })
                                    .showCancelButton(true)
                                    .setCancelText(Co.get(R.string.str_no))
                                    .setCancelClickListener(new FMAlert.OnSweetClickListener() {
                                        @Override
                                        public void onClick(FMAlert sDialog) {
                                            sDialog.cancel();
                                            // Declining clears the pending plays and reloads the
                                            // sale screen, so the duplicated sale is dropped
                                            // rather than resent.
                                            Jugadas.clear();
                                            VentaFragment.reload();
                                        }
                                    })
                                    .show();
                        }
                    });
                }else{
                    Notify.error(data.getString("msg"));
                }
            }
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Validates the current plays and sends them as an APP_VENDER request. The channel is recorded
     * in type_venta before any check runs, so even a rejected attempt changes what a later
     * venderResult does. The checks run in this order: an empty list shows a toast, missing
     * network shows an error, and a printer sale with the printer not ready returns with no
     * message from this method.
     */
    public static void sendTicket(final String type) {

        type_venta = type;

        // validar lista jugadas
        if(Jugadas.size() == 0){
            Notify.toastError(Co.get(R.string.ticket_sin_jugadas));
            return;
        }

        // validar internet
        if(! Utils.isNetworkConnected()){
            Notify.error(Co.get(R.string.str_error_no_internet));
            return;
        }

        // validar is printer connected
        if("printer".equals(type_venta) && ! Printer.isReady()){
            return;
        }

        // The loading indicator starts only after every check has passed, so a rejected attempt
        // never starts it.
        Notify.loadingStart(App.activity().getString(R.string.ticket_sending));

        JSONArray jugadas = new JSONArray();
        // Each play becomes a row of numero, loteria, valor and jugstr. A row whose put throws is
        // logged and left out, so "count" below is the number of rows actually built.
        for (Jugada jugada : (ArrayList<Jugada>) Jugadas.getAll() )
        {
            JSONObject row = new JSONObject();
            try {
                row.put("numero", jugada.getNumero());
                row.put("loteria", jugada.getLoteria());
                row.put("valor", jugada.getValor());
                row.put("jugstr", jugada.getCombinacion());
                jugadas.put(row);
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }
        }

        JSONObject data = new JSONObject();
        try {

            data.put("action", "APP_VENDER");
            data.put("uuid", VentaFragment.ticket_uuid);
            data.put("count", jugadas.length());
            data.put("type_venta", type_venta);

            // Only "none" and "whatsapp" sales carry the session's ticket_contact, which is an
            // empty string when it is unset; printer sales send no contact.
            if("none".equals(type)){
                data.put("ticket_contact", Sesion.get("ticket_contact", ""));
            }else if("whatsapp".equals(type)){
                data.put("ticket_contact", Sesion.get("ticket_contact", ""));
            }

            data.put("jugadas", jugadas);

            // last_ticket keeps the first request built for the current ticket_uuid and is
            // replaced only when it is empty or its uuid differs. Example: sending under uuid A
            // stores that request, a resend under A keeps it, and a send under uuid B replaces it.
            if(VentaFragment.last_ticket == null){
                VentaFragment.last_ticket = data;
            }else{
                if(VentaFragment.ticket_uuid.equals(VentaFragment.last_ticket.getString("uuid")) == false){
                    VentaFragment.last_ticket = data;
                }
            }

            // is_sending is set only after Server.send returns, and only if no JSONException
            // occurred while building the request.
            Server.send(data);
            is_sending = true;

        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * With no plays this shows the empty-ticket toast and returns before sendTicket runs, so
     * type_venta keeps its previous value.
     */
    public static void sendPrinter(){
        if(Jugadas.size() == 0){
            Notify.toastError(Co.get(R.string.ticket_sin_jugadas));
            return;
        }

        VentaTicket.sendTicket("printer");
    }

    public static void sendWhatsApp(){

        // Hands off to TicketContacto to collect a contact before sending; this path has no
        // empty-list check of its own.
        new TicketContacto().forSendWhatsapp();
    }

    public static void sendNone(){

        if(Jugadas.size() == 0){
            Notify.toastError(Co.get(R.string.ticket_sin_jugadas));
            return;
        }

        // Opens the contact step only after the empty-list check above has passed.
        new TicketContacto().forSendNone();
    }

    /**
     * Sends a void request by barcode through Server.sending, unlike the sale and limit requests,
     * which use Server.send.
     */
    public static void anularSendRequest(String barcode){
        JSONObject data = new JSONObject();
        try {
            data.put("action", "APP_ANULAR_BARCODE");
            data.put("barcode", barcode);
            Server.sending(data);
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Counterpart of anularSendRequest that sends the pay action for a barcode.
     */
    public static void pagarSendRequest(String barcode){
        JSONObject data = new JSONObject();
        try {
            data.put("action", "APP_PAGAR_BARCODE");
            data.put("barcode", barcode);
            Server.sending(data);
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Verificar limites con la jugada actual
     */
    public static void checkTicketLimites()
    {
        // validar lista jugadas
        if(Jugadas.size() == 0){
            // Unlike sendTicket, both early returns here are silent, and no loading indicator is
            // shown at any point.
            return;
        }

        // validar internet
        if(! Utils.isNetworkConnected()){
            return;
        }

        JSONArray jugadas = new JSONArray();
        for (Jugada jugada : (ArrayList<Jugada>) Jugadas.getAll() )
        {
            JSONObject row = new JSONObject();
            try {
                row.put("numero", jugada.getNumero());
                row.put("loteria", jugada.getLoteria());
                row.put("valor", jugada.getValor());
                row.put("jugstr", jugada.getCombinacion());
                jugadas.put(row);
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }
        }

        JSONObject data = new JSONObject();
        try {

            // The payload has the same shape as APP_VENDER but without type_venta or a contact,
            // and last_ticket and is_sending are left untouched.
            data.put("action", "APP_VENDER_LIMITES_CHECK");
            data.put("uuid", VentaFragment.ticket_uuid);
            data.put("count", jugadas.length());
            data.put("jugadas", jugadas);

            Server.send(data);

        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Only a failure is shown to the user; a passing limit check produces no notification.
     */
    public static void checkTicketLimitesResult(JSONObject data){
        Log.i("VentaTicket.checkTicketLimitesResult()");
        try {
            Boolean success = data.getBoolean("success");
            if(! success){
                Notify.error(data.getString("msg"));
            }
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

}
