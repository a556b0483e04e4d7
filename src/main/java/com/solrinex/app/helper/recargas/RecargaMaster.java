/*
 * Drives the phone top-up flow as a chain of dialogs. A grid picks a carrier key, a form takes the
 * amount and phone number, and a read-only confirmation screen then hands the three strings to
 * RecargaRequest.requestNew. The confirmation's edit button, like some server errors, routes back
 * into selectMonto with the earlier values so the form reopens filled in. The same class shows the
 * balance dialog fed by RecargaSaldoRequest and the history list fed by
 * RecargaRequest.requestList. It keeps the last list dialog and its rows in static fields so a
 * void request can close that list. Every method takes its context from App.activity(), so an
 * activity must be current whenever they run.
 */
package com.solrinex.app.helper.recargas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fmlib.alert.FMAlert;
import com.solrinex.app.R;
import com.solrinex.app.adapter.recargas.ImageAdapter;
import com.solrinex.app.adapter.recargas.RecargaListAdapter;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.PhoneNumberFormatting;
import com.solrinex.app.helper.PhoneNumberFormattingHaiti;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.model.recargas.Recarga;
import com.solrinex.app.util.Log;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecargaMaster
{
    /**
     * Last history dialog built by onListResult; requestVoid dismisses it, so it stays null until
     * a list has been shown at least once.
     */
    public static MaterialDialog dialog_recargas_list;
    /**
     * Rows shared with the RecargaListAdapter; onListResult clears and refills this same list
     * object on each call rather than replacing it.
     */
    public static List recargas_list = new ArrayList();

    /**
     * First step of the flow: shows the carrier grid, and a tap closes it and opens the amount
     * form for the chosen key with nothing filled in.
     */
    public static void selectCompany()
    {
        final AlertDialog.Builder build = new AlertDialog.Builder( App.activity() );
        LayoutInflater inflater = App.activity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.recargas_telefonicas_dialog,  (ViewGroup) App.activity().findViewById(R.id.layout_root));

        GridView gridview = (GridView) layout.findViewById(R.id.gridview);
        gridview.setAdapter(new ImageAdapter(App.activity()));

        build.setView(layout);
        // The dialog is created before the click listener is attached so the listener can capture
        // it and dismiss it on a tap.
        final Dialog dialog = build.create();

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dialog.dismiss();
                String company = "";

                // Maps grid position to carrier key; for example, position 2 yields "viva". Any
                // position above 5 leaves the key empty, and then getCompanyName gives an empty
                // name and isFromHaiti gives false.
                switch( position )
                {
                    case 0: company = "claro";    break;
                    case 1: company = "orange";   break;
                    case 2: company = "viva";     break;
                    case 3: company = "tricom";   break;
                    case 4: company = "digicel";  break;
                    case 5: company = "natcom";   break;
                }

                selectMonto( company, null, null );
            }
        });

        dialog.show();
    }

    /**
     * Amount and phone form. monto and phone are null on the first entry from selectCompany and
     * non-null when reopened from showConfirm or after a server error, in which case the fields
     * are prefilled.
     */
    public static void selectMonto( final String company, String monto, String phone )
    {
        // autoDismiss(false) keeps the dialog open when the positive button fails validation; each
        // callback dismisses the dialog itself only on the paths that should close it.
        MaterialDialog.Builder builder = new MaterialDialog.Builder( App.activity() )
            .title(R.string.recargas_make)
            .icon(
                new IconicsDrawable(App.activity(),FontAwesome.Icon.faw_credit_card)
                    .color( Theme.getColor()).actionBar()
            )
            .customView(R.layout.recargas_modal_make, true)
            .negativeText(R.string.str_cancel)
            .positiveText(R.string.str_acceptar)
            .negativeColor(Theme.getColor())
            .positiveColor(Theme.getColor())
            .cancelable(false)
            .autoDismiss( false )
        ;

        final MaterialDialog dialog = builder.build();
        final View view = dialog.getCustomView();
        final EditText et_monto = (EditText) view.findViewById( R.id.recarga_make_monto );
        final EditText et_phone = (EditText) view.findViewById( R.id.recarga_make_telefono );

        // The phone formatter depends on the carrier: keys flagged by isFromHaiti get
        // PhoneNumberFormattingHaiti, and all others get PhoneNumberFormatting. Both watchers are
        // also given the amount field.
        if( isFromHaiti( company ) ) {
            et_phone.addTextChangedListener(new PhoneNumberFormattingHaiti(et_phone, et_monto));
        } else {
            et_phone.addTextChangedListener(new PhoneNumberFormatting(et_phone, et_monto));
        }

        // Prefill runs after the watcher is attached, so a prefilled phone number also goes
        // through the formatter.
        if( monto!=null ) {  et_monto.setText( monto ); }
        if( phone!=null ) { et_phone.setText( phone ); }

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                String phone = et_phone.getText().toString().trim();
                String monto = et_monto.getText().toString().trim();

                // Both values are trimmed, so whitespace alone counts as empty. The amount is
                // checked first, so with both fields empty only the amount error shows and focus
                // goes to the amount. Only emptiness is checked here; anything further is left to
                // the server's error_code.
                if( monto.isEmpty() ) {
                    et_monto.requestFocus();
                    Notify.toastError( Co.get(R.string.recargas_error_monto_invalido));
                } else if( phone.isEmpty() ) {
                    et_phone.requestFocus();
                    Notify.toastError( Co.get(R.string.recargas_error_telefono_invalido));
                } else {
                    dialog.dismiss();
                    showConfirm( company, monto, phone );
                }
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });

        // Asks for the soft keyboard to be shown as the form opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Read-only summary before sending. The layout's own confirm button sends the request, the
     * positive button (labelled edit) goes back to the form, and the negative button only closes.
     */
    public static void showConfirm( final String company, final String monto, final String phone )
    {
        Log.i("Recarga.showConfirm()");

        MaterialDialog.Builder builder = new MaterialDialog.Builder( App.activity() )
                .title( Co.get(R.string.recargas_confirm) )
                .icon(
                        new IconicsDrawable(App.activity(),FontAwesome.Icon.faw_credit_card)
                                .color( Theme.getColor()).actionBar()
                )
                .customView(R.layout.recargas_modal_make_confirm, true)
                .positiveText( R.string.str_edit )
                .negativeText( R.string.str_cancel )
                .negativeColorRes(R.color.light_gray)
                .cancelable(false)
                .autoDismiss( false );

        final MaterialDialog dialog = builder.build();
        View view = dialog.getCustomView();

        TextView text_company = (TextView) view.findViewById( R.id.recargas_company );
        TextView text_monto = (TextView) view.findViewById( R.id.recargas_monto );
        TextView text_phone = (TextView) view.findViewById( R.id.recargas_telefono );
        Button btn_confirm = (Button) view.findViewById( R.id.recargas_btn_confirm );

        // Dismisses the summary first, then runs requestNew through runOnUiThread; a click already
        // arrives on the UI thread, so this runs right away.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                App.activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RecargaRequest.requestNew(company, monto, phone);
                    }
                });
            }
        });

        text_company.setText( getCompanyName( company) );
        // The amount is shown with a "$" prefix, so "100" is shown as "$100". The company line
        // shows the display name from getCompanyName, not the raw key.
        text_monto.setText( "$"+ monto );
        text_phone.setText( phone );

        // Edit reopens the form with the same three values, so nothing typed earlier is lost.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                selectMonto( company, monto, phone );
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * On "success" true it reads company, phone and monto and sends requestNew with them on the UI
     * thread. On false it stops the loading indicator via loadingStop2 and shows the server's msg.
     * A missing key throws JSONException, which is only logged, so nothing is shown then.
     */
    public static void onRequestResult(JSONObject data)
    {
        try
        {
            if (data.getBoolean("success"))
            {
                data.getString("serial");
                final String company = data.getString("company");
                final String phone = data.getString("phone");
                final String monto = data.getString("monto");

                App.activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RecargaRequest.requestNew(company, monto, phone);
                    }
                });

            }
            else
            {
                Notify.loadingStop2();
                Notify.error(data.getString("msg"));
            }
        }
        catch (JSONException e)
        {
            Log.printStackTrace(e);
        }
    }

    public static void requestList()
    {
        RecargaRequest.requestList();
    }

    /**
     * Uses a new task on every call, because an AsyncTask instance can be executed only once.
     */
    public static void requestSaldo()
    {
        new RecargaSaldoRequest().execute();
    }

    /**
     * Asks for confirmation before voiding a top-up. Confirming closes both the alert and the
     * history dialog before sending the void, so the list is expected to have been shown first;
     * cancelling leaves the list open.
     */
    public static void requestVoid(final String id)
    {
        new FMAlert( App.activity(), 3)
                .setTitleText( Co.get(R.string.recargas_void_confirm))
                .setContentText( Co.get(R.string.recargas_void_confirm_info))
                .setConfirmText( Co.get(R.string.recargas_void_confirm_yes))
                .setConfirmClickListener(new FMAlert.OnSweetClickListener() {
                    @Override
                    public void onClick(FMAlert sDialog) {
                        sDialog.dismissWithAnimation();
                        dialog_recargas_list.dismiss();
                        RecargaRequest.requestVoid(id);
                    }
                })
                .showCancelButton(true)
                .setCancelText( Co.get(R.string.str_no) )
                .setCancelClickListener(new FMAlert.OnSweetClickListener() {
                    @Override
                    public void onClick(FMAlert sDialog) {
                        sDialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Shows the three balance strings exactly as the server sent them, with no parsing, in a
     * dialog that has only a close button.
     */
    public static void onSaldoResult( final String contado, final String credito, final String total )
    {
        MaterialDialog.Builder builder = new MaterialDialog.Builder( App.activity() )
                .title(  Co.get(R.string.recargas_saldo_disponible) )
                .icon(
                        new IconicsDrawable(App.activity(),FontAwesome.Icon.faw_credit_card)
                                .color( Theme.getColor()).actionBar()
                )
                .customView(R.layout.recargas_modal_saldo, true)
                .negativeText(R.string.str_close)
                .negativeColorRes(R.color.light_gray)
                .cancelable(false)
                .autoDismiss( false );

        final MaterialDialog dialog = builder.build();

        View view = dialog.getCustomView();
        TextView text_contado = (TextView) view.findViewById( R.id.recargas_saldo_contado );
        TextView text_credito = (TextView) view.findViewById( R.id.recargas_saldo_credito );
        TextView text_total = (TextView) view.findViewById( R.id.recargas_saldo_total );

        text_contado.setText( contado );
        text_credito.setText( credito );
        text_total.setText( total );

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Called from the network callback, so all the work is posted to the UI thread. Each call
     * clears the shared rows and builds a fresh dialog. Every row needs string fields id,
     * compania, monto and telefono and an integer estatus. One bad row throws JSONException: no
     * dialog is shown, and the list keeps only the rows parsed before it.
     */
    public static void onListResult( final JSONArray list )
    {
        App.activity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    recargas_list.clear();

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject row = list.getJSONObject(i);

                        Recarga recarga = new Recarga(
                            row.getString("id"),
                            row.getString("compania"),
                            row.getString("monto"),
                            row.getString("telefono"),
                            row.getInt("estatus"),
                            null
                        );

                        recargas_list.add( recarga );
                    }

                    RecargaListAdapter adapter = new RecargaListAdapter( recargas_list );

                    MaterialDialog.Builder builder = new MaterialDialog.Builder( App.activity() )
                            .icon(
                                new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_credit_card)
                                        .color( Theme.getColor()).actionBar()
                            )
                            .title( R.string.recargas_list_title)
                            .adapter(adapter, null)
                            .positiveText( R.string.str_close )
                            ;

                    // Stored statically so requestVoid can close this dialog before it sends the
                    // void.
                    dialog_recargas_list = builder.build();
                    RecyclerView recycler = dialog_recargas_list.getRecyclerView();

                    // Needs the RecyclerView of the built dialog, so the divider can only be added
                    // after build().
                    RecyclerView.ItemDecoration divider = new DividerItemDecoration(
                        recycler.getContext(),
                        DividerItemDecoration.VERTICAL
                    );

                    recycler.addItemDecoration(divider);
                    dialog_recargas_list.show();
                }
                catch(JSONException e)
                {
                    Log.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Maps a carrier key to its display name. Comparing with equals on the literal makes a null
     * key safe, and an unknown or null key returns an empty string.
     */
    public static String getCompanyName( String company )
    {
        String name = "";

        if( "claro".equals( company ) ) {
            name = "Claro";
        } else if( "orange".equals( company ) ) {
            name = "Altice";
        } else if( "viva".equals( company ) ) {
            name = "Viva";
        } else if( "tricom".equals( company ) ) {
            name = "Tricom";
        } else if( "digicel".equals( company ) ) {
            name = "Digicel";
        } else if( "natcom".equals( company ) ) {
            name = "NatCom";
        }

        return name;
    }

    /**
     * True only for the keys at grid positions 4 and 5; selectMonto uses it to choose the phone
     * formatter.
     */
    public static boolean isFromHaiti( String company )
    {
        if( "digicel".equals( company ) ) { return true; }
        if( "natcom".equals( company ) ) { return true; }
        return false;
    }
}
