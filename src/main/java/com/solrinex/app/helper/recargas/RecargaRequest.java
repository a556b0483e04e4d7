/*
 * Sends the three top-up requests (new, void and list) through HttpTask, each with its own
 * callback set for pre-execute, success, failure, response and null outcomes. A new top-up that
 * succeeds is printed as a receipt. One that fails reopens a RecargaMaster dialog with the same
 * company, amount and phone so the user can retry. List results go to RecargaMaster.onListResult,
 * and void results only raise notifications.
 */
package com.solrinex.app.helper.recargas;

import android.os.Handler;

import com.solrinex.app.R;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.http.HttpTask;
import com.solrinex.app.helper.printer.Printer;
import com.solrinex.app.helper.printer.PrinterRecarga;
import com.solrinex.app.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecargaRequest
{
    /**
     * The no-argument Handler binds to the looper of the thread that loads this class, which is
     * where the delayed receipt print runs.
     */
    public static Handler handler = new Handler();

	public static void requestNew(String company, final String monto, final String phone)
	{
		Map<String,String> params = new HashMap<>();

		params.put("company", company );
		params.put("phone", phone );
		params.put("monto", monto );

        // The company parameter is not final, so this final copy is what the anonymous callback
        // captures.
        final String company2 = company;

		HttpTask ws = new HttpTask("/recargas/pos/new", params, new HttpTask.Callback()
		{
            @Override
            public void onPreExecute() {
            }

			@Override
			public void onSuccess(final JSONObject json)
            {
                try {
                    // When the printer reports ready, the receipt prints at once; otherwise it is
                    // posted to print after 3000 ms, that is 3 seconds.
                    if( Printer.isReadySilent() )
                    {
                        PrinterRecarga printr = new PrinterRecarga( json );
                        printr.print();
                    }
                    else
                    {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PrinterRecarga printr = new PrinterRecarga(json);
                                printr.print();
                            }
                        }, 3000);
                    }

                    // The success message shows right after the print is started or scheduled,
                    // without waiting for a delayed print.
                    Notify.success( json.getString("msg") );
                }
                catch (JSONException e) { Log.printStackTrace(e); }
            }
			
            @Override
            public void onFailure(JSONObject json)
            {
                try
                {
                    // error_code "monto" or "phone" reopens the editable form with the values
                    // sent. Any other code, or no code at all, reopens the confirmation screen
                    // instead.
                    if( json.has("error_code") )
                    {
                        String error_code = json.getString("error_code");

                        if( "monto".equals( error_code ) ) {
                            RecargaMaster.selectMonto( company2, monto, phone );
                        } else if( "phone".equals( error_code ) ) {
                            RecargaMaster.selectMonto( company2, monto, phone );
                        }else if( "phone".equals( error_code ) ) {
                            RecargaMaster.selectMonto( company2, monto, phone );
                        } else {
                            RecargaMaster.showConfirm( company2, monto, phone );
                        }
                    }
                    else
                    {
                        RecargaMaster.showConfirm( company2, monto, phone );
                    }

                    // The server's msg is toasted after the dialog has been reopened; a
                    // JSONException here or above reopens the confirmation.
                    Notify.toastError( json.getString("msg") );
                }
                catch(JSONException e) {
                     Log.printStackTrace(e);
                     RecargaMaster.showConfirm( company2, monto, phone );
                }
            }

            @Override
            public void onResponse(JSONObject json) {
                Notify.loadingStop2();
            }

            @Override
            public void onNull(JSONObject json)
            {
                RecargaMaster.showConfirm( company2, monto, phone );

                if (json == null ) { Notify.showConnectionError(null); }
                else { Notify.toastError( Co.get( R.string.http_request_bad_response ) ); }
            }
		});

		ws.execute();
    }

    /**
     * Voids one top-up, sent as reg_id. Loading starts in onPreExecute and stops in onResponse.
     */
    public static void requestVoid( final String id )
    {
        Map<String, String> params = new HashMap<>();

        params.put("reg_id", id);

        HttpTask ws = new HttpTask("/recargas/pos/void", params, new HttpTask.Callback()
        {
            @Override
            public void onPreExecute() {
                Notify.loadingStart( Co.get( R.string.procesando ) );
            }

            @Override
            public void onSuccess(final JSONObject json) {
                try { Notify.success( json.getString("msg") ); }
                catch (JSONException e) { Log.printStackTrace(e); }
            }

            @Override
            public void onFailure(JSONObject json) {
                try
                {
                    // A failure that carries an "info" key is shown as a warning titled with the
                    // processed-request string; without it, the msg is shown as an error.
                    if( json.has("info") ) {
                        Notify.warning(Co.get(R.string.str_solicitud_procesada), json.getString("msg"));
                    } else {
                        Notify.error(json.getString("msg"));
                    }
                }
                catch (JSONException e) { Log.printStackTrace(e); }
            }

            @Override
            public void onResponse(JSONObject json) {
                Notify.loadingStop();
            }

            @Override
            public void onNull(JSONObject json)
            {
                if( json==null ) { Notify.showConnectionError( null ); }
                else { Notify.toastError(Co.get( R.string.http_request_bad_response )); }
            }
        });

        ws.execute();
    }

    /**
     * Sends no parameters. The success path passes the "list" array to onListResult, which moves
     * to the UI thread itself; a missing array is only logged.
     */
    public static void requestList()
    {
        Map<String, String> params = new HashMap<>();

        HttpTask ws = new HttpTask("/recargas/pos/list", params, new HttpTask.Callback()
        {
            @Override
            public void onPreExecute() {
                Notify.loadingStart( Co.get( R.string.consultando ) );
            }

            @Override
            public void onSuccess(final JSONObject json) {
                try {
                    final JSONArray list = json.getJSONArray("list");
                    RecargaMaster.onListResult( list );
                }
                catch (JSONException e) { Log.printStackTrace(e); }
            }

            @Override
            public void onFailure(JSONObject json) {
                try {
                    Notify.error(json.getString("msg"));
                } catch (JSONException e) {
                    Log.printStackTrace(e);
                }
            }

            @Override
            public void onResponse(JSONObject json) {
                Notify.loadingStop();
            }

            @Override
            public void onNull(JSONObject json)
            {
                if( json==null ) { Notify.showConnectionError( null ); }
                else { Notify.toastError(Co.get( R.string.http_request_bad_response )); }
            }
        });

        ws.execute();
    }
}
