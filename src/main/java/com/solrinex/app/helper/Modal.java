/*
 * Builds the app's modal dialogs on the activity returned by App.activity(); each is opened by one
 * static call and does its work inside its button or list callbacks. Input dialogs turn what the
 * user typed into a JSON request with an "action" key for Server, or hand parsed amounts to
 * VentaUtils.combinar. The winning-ticket dialog hands the received JSON to one of two printer
 * classes, and the rest call App, Update or the Notify spinner. The only shared state is
 * monto_pale and monto_tripleta, written by ticketCombinar just before it calls combinar. Labels
 * come from Co.get lookups and icons are tinted with Theme.getColor().
 */
package com.solrinex.app.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.fmlib.alert.FMAlert;
import com.solrinex.app.R;
import com.solrinex.app.helper.http.Update;
import com.solrinex.app.helper.printer.Printer;
import com.solrinex.app.helper.printer.PrinterTicketPagado;
import com.solrinex.app.helper.printer.PrinterTicketPagar;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.helper.venta.VentaUtils;
import com.solrinex.app.util.Log;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class Modal {

    /**
     * Pale amount from the last accepted first step of ticketCombinar. It is reset to 0 on each
     * accept, so a blank field or a failed parse leaves 0 here, not the previous value.
     */
    public static int monto_pale = 0;
    /**
     * Tripleta amount from the second step of ticketCombinar, with the same reset-to-0 rule as
     * monto_pale; it keeps its value between calls.
     */
    public static int monto_tripleta = 0;

    /**
     * Asks for a numeric code and sends it to register this device. inputRange(8, 8) makes the
     * MaterialDialogs input accept exactly eight characters, and the number input type gives a
     * digit keyboard.
     */
    public static void configEmpresa(){
        new MaterialDialog.Builder(App.activity())
                .title(Co.get(R.string.terminal_modal_add))
                .icon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_mobile).color(Theme.getColor()).actionBar())
                .positiveText(R.string.str_acceptar)
                .negativeText(R.string.str_cancel)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .inputRange(8, 8, Theme.getColor())
                .input(R.string.terminal_modal_add_hint, 0
                        , new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                String codigo = input.toString();
                                JSONObject data = new JSONObject();
                                try {
                                    // The typed code travels as "key" in an APP_REGISTER_DEVICE
                                    // request.
                                    data.put("action", "APP_REGISTER_DEVICE");
                                    data.put("key", codigo);
                                    // The spinner is shown before Server.send so it is up while
                                    // the request goes out. This callback never closes it; it
                                    // stays until Notify.loadingStop or loadingStop2 runs.
                                    Notify.loadingStart(Co.get(R.string.configurando));
                                    Server.send(data);
                                } catch (JSONException e) {
                                    // Only put can throw here. If it does, nothing is sent, and
                                    // because both puts come before loadingStart, no spinner is
                                    // left on screen.
                                    Log.printStackTrace(e);
                                }
                            }
                        })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shows a list of notice types; picking one sends its key through App.notifySend and closes
     * the list.
     */
    public static void notificar(){
        MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
            @Override
            public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                // Items are matched by position, so the order of the adapter.add calls below must
                // follow this switch: item 0 sends "papel", 1 sends "perdida" and 2 sends
                // "llamar".
                switch (index){
                    case 0 : App.notifySend("papel");break;
                    case 1 : App.notifySend("perdida");break;
                    case 2 : App.notifySend("llamar");break;
                    case 3 : App.notifySend("urgente");break;
                }
                dialog.dismiss();
            }
        });

        adapter.add(new MaterialSimpleListItem.Builder(App.activity())
                .content(R.string.notify_papel)
                .icon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_paper_plane).color(Theme.getColor()).actionBar())
                .backgroundColor(Color.WHITE)
                .iconPaddingDp(8)
                .build());
        adapter.add(new MaterialSimpleListItem.Builder(App.activity())
                .content(R.string.notify_perdida)
                .icon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_money_bill).color(Theme.getColor()).actionBar())
                .backgroundColor(Color.WHITE)
                .iconPaddingDp(8)
                .build());
        adapter.add(new MaterialSimpleListItem.Builder(App.activity())
                .content(R.string.notify_llamarme)
                .icon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_phone).color(Theme.getColor()).actionBar())
                .backgroundColor(Color.WHITE)
                .iconPaddingDp(8)
                .build());

        // The dialog has no title or buttons and holds only the list built above.
        new MaterialDialog.Builder(App.activity())
                .adapter(adapter, null)
                .show();
    }

    /**
     * Asks before leaving the app using an FMAlert of type 3 with a cancel button. Only the
     * confirm button exits; cancel just closes the alert.
     */
    public static void confirmExit(){
        new FMAlert(App.activity(), 3)
                .setTitleText(Co.get(R.string.str_exit_confirm))
                .setCancelText(Co.get(R.string.str_cancel))
                .setConfirmText(Co.get(R.string.str_acceptar))
                .showCancelButton(true)
                .setConfirmClickListener(new FMAlert.OnSweetClickListener() {
                    @Override
                    public void onClick(FMAlert sDialog) {
                        // The alert is dismissed first, and then App.exitApp runs.
                        sDialog.dismissWithAnimation();
                        App.exitApp();
                    }
                })
                .show();
    }

    /**
     * Asks for two amounts in two chained dialogs, then calls VentaUtils.combinar with both. The
     * second dialog opens only from the first one's accept button. Cancelling either dialog ends
     * the flow without calling combinar.
     */
    public static void ticketCombinar(){
        AlertDialog.Builder builder = new AlertDialog.Builder(App.activity());
        builder.setTitle(Co.get(R.string.monto_pale));
        final EditText input = new EditText(App.activity());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);
        builder.setPositiveButton(Co.get(R.string.str_acceptar), (dialog1, which) -> {
            // Reset before parsing, so a blank field counts as 0 and a failed parse cannot carry
            // over the amount from a previous call.
            monto_pale = 0;
            if(!input.getText().toString().isEmpty()) {
                try {
                    monto_pale = Integer.parseInt(input.getText().toString());
                } catch (NumberFormatException e) {
                    Log.printStackTrace(e);
                    return;
                }
            }

            AlertDialog.Builder builder2 = new AlertDialog.Builder(App.activity());
            builder2.setTitle(Co.get(R.string.monto_tripleta));
            final EditText input2 = new EditText(App.activity());
            input2.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder2.setView(input2);
            builder2.setPositiveButton(Co.get(R.string.str_acceptar), (dialog11, which1) -> {
                monto_tripleta = 0;
                if(!input2.getText().toString().isEmpty()) {
                    try {
                        monto_tripleta = Integer.parseInt(input2.getText().toString());
                    } catch (NumberFormatException e) {
                        Log.printStackTrace(e);
                        return;
                    }
                }
                // Example: entering "25" and then leaving the second field blank calls
                // combinar(25, 0).
                VentaUtils.combinar(monto_pale, monto_tripleta);
            });
            builder2.setNegativeButton(Co.get(R.string.str_cancel), (dialog12, which12) -> dialog12.cancel());
            AlertDialog dialog2 = builder2.create();
            // The soft input mode is set on the created dialog before show, so the keyboard opens
            // along with it.
            dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog2.show();

        });
        builder.setNegativeButton(Co.get(R.string.str_cancel), (dialog1, which) -> dialog1.cancel());
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Shows a winning ticket's number, code and prize from the received JSON, with Close and Print
     * buttons. Print goes through the printer classes and closes the dialog only after the print
     * call returns.
     */
    public static void ticketGanador(JSONObject data){
        String ticket_number = "";
        String ticket_code = "";
        String premio = "";
        // getString throws on a missing or null key, and all three reads share one try. So if
        // "ticket" is missing, "codigo" and "premio" are also left as empty strings in the dialog.
        try {
            ticket_number = data.getString("ticket");
            ticket_code = data.getString("codigo");
            premio = data.getString("premio");
        }catch (JSONException e){
            Log.printStackTrace(e);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(App.activity());
        builder.setTitle(Co.get(R.string.ticket_estatus_ganador));

        LayoutInflater inflater = App.activity().getLayoutInflater();
        View view = inflater.inflate(R.layout.ticket_ganador, null);
        builder.setView(view);

        // Null listeners here only create the two buttons; their real handlers are attached in
        // onShow.
        builder.setNegativeButton(Co.get(R.string.str_close), null);
        builder.setPositiveButton(Co.get(R.string.str_print), null);

        TextView ticket_number_txt = (TextView) view.findViewById(R.id.ticket_number);
        TextView ticket_code_txt = (TextView) view.findViewById(R.id.ticket_code);
        TextView premio_txt = (TextView) view.findViewById(R.id.premio);
        ticket_number_txt.setText(ticket_number);
        ticket_code_txt.setText(ticket_code);
        premio_txt.setText(premio);

        AlertDialog dialog = builder.create();

        // Replace the default button handling so the dialog only closes after a successful print
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogShown) {
                // getButton returns the buttons only once the dialog is showing, which is why they
                // are wired in this listener.
                Button buttonPositive = ((AlertDialog) dialogShown).getButton(AlertDialog.BUTTON_POSITIVE);
                buttonPositive.setOnClickListener(view -> {
                    try {
                        // When the printer is not ready, the click does nothing and the dialog
                        // stays open for another try.
                        if (!Printer.isReady()) {
                            return;
                        }
                        // A "msg" equal to "pagado" prints with PrinterTicketPagado. An absent msg
                        // or any other value prints with PrinterTicketPagar.
                        if (data.has("msg") && "pagado".equals(data.getString("msg"))) {
                            (new PrinterTicketPagado(data)).print();
                        } else {
                            (new PrinterTicketPagar(data)).print();
                        }
                        // This line is reached only when no JSONException was thrown, so a failed
                        // read keeps the dialog open.
                        dialog.dismiss();
                    } catch (JSONException e) {
                        Log.printStackTrace(e);
                    }
                });

                Button buttonNegative = ((AlertDialog) dialogShown).getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonNegative.setOnClickListener(view -> dialog.dismiss());
            }

        });
        dialog.show();
    }

    /**
     * Shows the version from App.getVersionName() with fixed text. Html.fromHtml turns the italic,
     * bold and line-break tags into styled text.
     */
    public static void about(){
        String html = "<i>Version "+App.getVersionName()+"</i><br><br><b>Full Management Lottery</b><br><br>Providing powerful platform and point of sale designed for lottery management.<br>";
        AlertDialog.Builder ab = new AlertDialog.Builder(App.activity());
        ab.setMessage(Html.fromHtml(html));
        ab.setPositiveButton(Co.get(R.string.str_ok), null);
        ab.setTitle(Co.get(R.string.about_header));
        ab.show();
    }

    /**
     * Asks whether to update. Accept calls Update.init. Cancel has an empty handler, so it only
     * closes the dialog through the default button behavior.
     */
    public static void updatePreguntar(){
        AlertDialog.Builder builder = new AlertDialog.Builder(App.activity());
        builder.setTitle(Co.get(R.string.update_title));
        builder.setMessage(Co.get(R.string.update_detalle));
        builder.setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_download).color(Theme.getColor()).actionBar());
        builder.setPositiveButton(Co.get(R.string.str_acceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Update.init();
            }
        })
            .setNegativeButton(Co.get(R.string.str_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Reads the current, new and confirmation passwords from the cambio_clave layout and sends
     * them as an APP_CAMBIO_CLAVE request through Server.sending. The three values are sent as
     * typed, with no check here that the new password and its confirmation match.
     */
    public static void cambioClave() {
        LayoutInflater inflater = App.activity().getLayoutInflater();
        View view = inflater.inflate(R.layout.cambio_clave, null);
        // The fields are found in the inflated view before the dialog is built, and the accept
        // listener reads their text only when it is clicked.
        EditText clave_actual = (EditText) view.findViewById(R.id.clave_actual);
        EditText clave_nueva = (EditText) view.findViewById(R.id.clave_nueva);
        EditText clave_nueva_confirm = (EditText) view.findViewById(R.id.clave_nueva_confirm);

        AlertDialog.Builder builder = new AlertDialog.Builder(App.activity());
        builder.setTitle(Co.get(R.string.cambio_clave_title));
        builder.setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_key).color(Theme.getColor()).actionBar());
        builder.setView(view);

        builder.setPositiveButton(Co.get(R.string.str_acceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                String clave_actual_str = clave_actual.getText().toString();
                String clave_nueva_str = clave_nueva.getText().toString();
                String clave_nueva_confirm_str = clave_nueva_confirm.getText().toString();

                // The request goes out unless all three fields are empty. For example, filling
                // only the current password still sends, with the other two as empty strings.
                if(!clave_nueva_str.isEmpty() || !clave_actual_str.isEmpty() || !clave_nueva_confirm_str.isEmpty()) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("action", "APP_CAMBIO_CLAVE");
                        data.put("clave_actual", clave_actual_str);
                        data.put("clave_nueva", clave_nueva_str);
                        data.put("clave_nueva_confirm", clave_nueva_confirm_str);
                        Server.sending(data);
                    } catch (JSONException e) {
                        Log.printStackTrace(e);
                    }
                }
            }
        })
        .setNegativeButton(Co.get(R.string.str_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

    }

}
