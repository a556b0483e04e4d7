/*
 * Fetches the balance by POST to /recargas/pos/saldo on a background thread and passes contado,
 * credito and total to RecargaMaster.onSaldoResult. The params are built in onPreExecute, the
 * reply is stored in json by doInBackground, and onPostExecute reads it, relying on AsyncTask
 * running these steps in that order.
 */
package com.solrinex.app.helper.recargas;

import android.os.AsyncTask;

import com.solrinex.app.R;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.http.Request;
import com.solrinex.app.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecargaSaldoRequest extends AsyncTask<Void, Void, Void>
{
    /**
     * Set on the UI thread in onPreExecute and read on the background thread; json goes the other
     * way.
     */
    public Map params;
    public JSONObject json;

    @Override
    public void onPreExecute()
    {
        Notify.loadingStart( Co.get( R.string.consultando ) );
        params = new HashMap<>();
    }

    @Override
    public Void doInBackground(Void... arg0)
    {
        // A null result is treated as a failed request in onPostExecute.
        json = Request.getDataFromPOST( "/recargas/pos/saldo", params );
        return null;
    }

    @Override
    public void onPostExecute(Void result)
    {
        Notify.loadingStop();

        if( json==null ) {
            Notify.error( Co.get( R.string.http_request_failed ) );
            return;
        }

        try
        {
            Log.w( "res: "+ json.toString() );

            // Without a "success" key the reply counts as a bad response, and with false the
            // server's msg is shown. A JSONException from a missing field is only logged, so no
            // dialog appears.
            if( json.has("success") )
            {
                if( json.getBoolean("success") )
                {
                    String saldo_contado = json.getString("contado");
                    String saldo_credito = json.getString("credito");
                    String saldo_total = json.getString("total");

                    RecargaMaster.onSaldoResult( saldo_contado, saldo_credito, saldo_total );
                }
                else
                {
                    Notify.error( json.getString("msg") );
                }
            }
            else
            {
                Notify.error( Co.get( R.string.http_request_bad_response ) );
            }
        }
        catch (JSONException e) {
            Log.e("JSONException: "+ e.getMessage() );
        }

        super.onPostExecute(result);
    }
}
