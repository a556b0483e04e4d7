/*
 * Copies an existing ticket's plays into the sale screen. The ticket is picked by typed number or
 * by QR scan, and the copy can be plain or target other open lotteries. A plain copy first looks
 * for the ticket in the local database and loads it into the sale fragment. If it is not found, it
 * asks the server with action "APP_COPIAR". copyResultLocal moves to the sale page and retries on
 * a delay until that page is showing. duplicadoPreguntar sends the user's answer back to the
 * server when it reports a duplicate.
 */
package com.solrinex.app.helper.tickets;

import android.os.Handler;
import android.text.InputType;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solrinex.app.R;
import com.solrinex.app.activity.HolderActivity;
import com.solrinex.app.fragment.VentaFragment;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.DB;
import com.solrinex.app.helper.Go;
import com.solrinex.app.helper.Scanner;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.helper.venta.Loterias;
import com.solrinex.app.model.venta.Loteria;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.StringUtils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TicketCopiar {

    /**
     * Option 0 asks for the number by hand; option 1 hands off to the barcode scanner's copy flow.
     */
    public static void preguntar() {
        final CharSequence[] items = {Co.get(R.string.ticket_numero), Co.get(R.string.ticket_qrcode)};
        new MaterialDialog.Builder(App.activity())
                .title(R.string.ticket_copiar)
                .icon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_file).color(Theme.getColor()).actionBar())
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            copiarNumero();
                        } else if (which == 1) {
                            Scanner.scanBarCopiar();
                        }
                    }
                })
                .show();
    }

    /**
     * inputRange(8, 8) only accepts exactly eight digits before the number is passed on to
     * copiarPreguntar.
     */
    public static void copiarNumero() {
        new MaterialDialog.Builder(App.activity())
                .title(Co.get(R.string.ticket_copiar))
                .icon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_file).color(Theme.getColor()).actionBar())
                .positiveText(R.string.str_acceptar)
                .negativeText(R.string.str_cancel)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .inputRange(8, 8, Theme.getColor())
                .input(R.string.str_ticket_no, 0, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        copiarPreguntar(input.toString());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Option 0 copies the ticket as is; option 1 first asks which open lotteries to copy it into.
     */
    public static void copiarPreguntar(final String ticketId) {
        final CharSequence[] items = {Co.get(R.string.str_copy), Co.get(R.string.ticket_copiar_cambiar_loteria)};
        new MaterialDialog.Builder(App.activity())
                .title(R.string.ticket_copiar)
                .icon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_file).color(Theme.getColor()).actionBar())
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("action", "APP_COPIAR");
                                data.put("ticket", ticketId);

                                // A plain copy goes through copiarRequest, which tries the local
                                // database before the server.
                                copiarRequest(data);
                            } catch (JSONException e) {
                                Log.printStackTrace(e);
                            }
                        } else if (which == 1) {
                            // Names and ids are filled in the same order, so a chosen list index
                            // maps straight to that lottery's id.
                            List<Loteria> loterias = Loterias.getListOpen();
                            final ArrayList<String> loterias_string = new ArrayList<>();
                            final ArrayList<String> loterias_id = new ArrayList<>();
                            for (Loteria loteria : loterias) {
                                loterias_string.add(loteria.getNombre());
                                loterias_id.add(loteria.getId());
                            }

                            new MaterialDialog.Builder(App.activity())
                                .items(loterias_string)
                                .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                        // Converts the chosen indexes to ids; picking indexes 0
                                        // and 2 of lotteries A, B and C sends "A,C" in "loterias".
                                        List<String> loterias_combinar = new ArrayList<>();
                                        for (int i = 0; i < which.length; i++) {
                                            loterias_combinar.add(loterias_id.get(which[i]));
                                        }

                                        JSONObject data = new JSONObject();
                                        try {
                                            data.put("action", "APP_COPIAR");
                                            data.put("ticket", ticketId);
                                            data.put("loterias", StringUtils.join(loterias_combinar, ","));
                                            // A copy into other lotteries always goes to the
                                            // server and skips the local lookup.
                                            Server.sending(data);
                                        } catch (JSONException e) {
                                            Log.printStackTrace(e);
                                        }
                                        return true;
                                    }
                                })
                                .positiveText(R.string.str_enviar)
                                .negativeText(R.string.str_cancel)
                                .show();
                        }
                    }
                })
                .show();
    }

    /**
     * A ticket found in the local database is loaded locally with no server request; when it is
     * not found, or the JSON read fails, the request goes to the server instead.
     */
    public static void copiarRequest(JSONObject data) {
        try {
            String ticket_id = data.getString("ticket");
            JSONArray jugadas = DB.getDB().getTicket(ticket_id);
            if (jugadas != null) {
                copyResultLocal(jugadas);
            } else {
                Server.sending(data);
            }
        } catch (JSONException e) {
            Log.printStackTrace(e);
            Server.sending(data);
        }
    }

    /**
     * Calls itself again until the sale page is active. If HolderActivity is open it is closed and
     * the call retries after 200 ms; if another page is active it navigates to the sale page and
     * retries after 500 ms; only then are the plays handed to VentaFragment.
     */
    public static void copyResultLocal(final JSONArray data) {
        if (HolderActivity.isOpen()) {
            HolderActivity.close();

            if (!App.isActivePage("vender")) {
                Go.venta();
            }

            App.activity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Handler is created inside runOnUiThread so it is bound to the main
                    // thread's looper, and the delayed retry runs on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            copyResultLocal(data);
                        }
                    }, 200);
                }
            });
        } else if (!App.isActivePage("vender")) {
            Go.venta();

            App.activity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            copyResultLocal(data);
                        }
                    }, 500);
                }
            });
        } else {
            // Reached only when no HolderActivity is open and "vender" is the active page.
            VentaFragment.reloadFromCopy(data);
        }
    }

    /**
     * Asks how to handle a duplicate copy reported by the server, then resends the same ticket and
     * lotteries from dataRecv.
     */
    public static void duplicadoPreguntar(final JSONObject dataRecv) {
        final CharSequence[] items = {Co.get(R.string.ticket_modal_copiar_duplicado_op_ignorar), Co.get(R.string.ticket_modal_copiar_duplicado_op_sumar), Co.get(R.string.ticket_modal_copiar_duplicado_op_copiar)};
        new MaterialDialog.Builder(App.activity())
                .title(R.string.ticket_modal_copiar_duplicado_titulo)
                .icon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_file).color(Theme.getColor()).actionBar())
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("action", "APP_COPIAR");
                            data.put("ticket", dataRecv.getString("ticket"));
                            data.put("loterias", dataRecv.getString("loterias"));
                            // "actiondup" is the chosen list index: 0, 1 or 2 in the order of the
                            // items array.
                            data.put("actiondup", which);
                            Server.sending(data);
                        } catch (JSONException e) {
                            Log.printStackTrace(e);
                        }
                    }
                })
                .show();
    }

}
