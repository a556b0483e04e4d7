/*
 * Pays a ticket through the server. preguntar lets the user type the ticket number or scan it. The
 * typed number is sent with action "APP_PAGAR", and pagarCodigo sends a ticket together with a
 * four-digit code as "APP_PAGAR_CODIGO". Each input dialog posts a JSON request through
 * Server.sending, and its Cancel button dismisses it.
 */
package com.solrinex.app.helper.tickets;

import android.text.InputType;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solrinex.app.R;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Scanner;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.util.Log;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TicketPagar {

    /**
     * Option 0 opens number entry; option 1 starts the scanner's payment flow.
     */
    public static void preguntar() {
        final CharSequence[] items = {Co.get(R.string.ticket_numero), Co.get(R.string.ticket_qrcode)};
        new MaterialDialog.Builder(App.activity())
                .title(R.string.ticket_pagar)
                .icon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_money_bill).color(Theme.getColor()).actionBar())
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            pagarNumero();
                        } else if (which == 1) {
                            Scanner.scanBarPagar();
                        }
                    }
                })
                .show();
    }

    /**
     * The input only accepts exactly eight digits, the same ticket number length as in the copy
     * flow.
     */
    public static void pagarNumero() {
        new MaterialDialog.Builder(App.activity())
            .title(Co.get(R.string.ticket_pagar))
            .icon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_money_bill).color(Theme.getColor()).actionBar())
            .positiveText(R.string.str_acceptar)
            .negativeText(R.string.str_cancel)
            .inputType(InputType.TYPE_CLASS_NUMBER)
            .inputRange(8, 8, Theme.getColor())
            .input(R.string.str_ticket_no, 0, new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("action", "APP_PAGAR");
                        data.put("ticket", input.toString());
                        // The request is only sent; no reply is handled here.
                        Server.sending(data);
                    } catch (JSONException e) {
                        Log.printStackTrace(e);
                    }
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
     * Takes the ticket from the caller and asks for a code of exactly four digits, then sends both
     * with "APP_PAGAR_CODIGO".
     */
    public static void pagarCodigo(final String ticket) {
        new MaterialDialog.Builder(App.activity())
            .title(Co.get(R.string.str_write_code))
            .icon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_money_bill).color(Theme.getColor()).actionBar())
            .positiveText(R.string.str_acceptar)
            .negativeText(R.string.str_cancel)
            .inputType(InputType.TYPE_CLASS_NUMBER)
            .inputRange(4, 4, Theme.getColor())
            .input(R.string.str_code, 0, new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("action", "APP_PAGAR_CODIGO");
                        data.put("ticket", ticket);
                        data.put("codigo", input.toString());
                        Server.sending(data);
                    } catch (JSONException e) {
                        Log.printStackTrace(e);
                    }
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

}
