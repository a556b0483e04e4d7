/*
 * Posts params to url off the UI thread through Request.getDataFromPOST and passes the JSON reply
 * to a Callback on the UI thread. onResponse always runs first. Then at most one of onNull,
 * onSuccess or onFailure follows: onNull for a null reply or a missing "success" key, otherwise
 * the callback that matches that key's boolean value.
 */
package com.solrinex.app.helper.http;

import android.os.AsyncTask;

import com.solrinex.app.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<Void, Void, JSONObject> {

    public String url;
    public Map params;
    public Callback callback;

    public interface Callback {
        void onResponse(JSONObject result);
        void onSuccess(JSONObject result);
        void onFailure(JSONObject result);
        void onNull(JSONObject result);
        void onPreExecute();
    }

    public HttpTask(String url, Map params, Callback callback) {
        super();
        Log.d("HttpTask: "+url);
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    /**
     * callback must be non-null, since it is used without a check here and in onPostExecute.
     */
    @Override
    public void onPreExecute() {
        callback.onPreExecute();
    }

    @Override
    public JSONObject doInBackground(Void... params) {
        return Request.getDataFromPOST(url,this.params);
    }

    @Override
    public void onPostExecute(JSONObject result) {
        callback.onResponse(result);
        if (result == null) {
            callback.onNull(result);
        }
        else{
            // getBoolean throws when "success" is neither a boolean nor the string "true" or
            // "false"; that case is only logged, and none of the three outcome callbacks runs.
            try {
                if (!result.has("success")){
                    callback.onNull(result);
                }else{
                    if (result.getBoolean("success") == true){
                        callback.onSuccess(result);
                    }else{
                        callback.onFailure(result);
                    }
                }
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }

        }

        super.onPostExecute(result);
    }

}
