package com.solrinex.app.helper.http;

import com.solrinex.app.helper.server.Server;
import com.solrinex.app.model.Device;
import com.solrinex.app.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class Request {

    /**
     * Blocking form POST of params to the panel path (Server.getUrl). The device serial is added,
     * as the socket adds it to every message. Returns the reply as JSON, or null on any network or
     * parse failure. Must not run on the main thread.
     */
    public static JSONObject getDataFromPOST(String path, Map params) {
        HttpURLConnection con = null;
        try {
            Map<Object, Object> all = new HashMap<Object, Object>(params);
            all.put("serial", Device.id());
            StringBuilder body = new StringBuilder();
            for (Map.Entry<Object, Object> e : all.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }

            con = (HttpURLConnection) new URL(Server.getUrl(path)).openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            Log.printStackTrace(e);
            return null;
        } finally {
            if (con != null) con.disconnect();
        }
    }
}
