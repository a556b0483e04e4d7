/*
 * Keeps one TCP connection to the sales server, exchanging JSON texts each terminated by a '|'.
 * connect() builds the APP_CONNECT handshake and connect(data) opens the socket on a background
 * thread, sends the handshake, then loops reading lines and passes complete packets to
 * Server.onMessage. When the stream ends or fails, close and onClose clear the connected flag and
 * reconnect schedules another attempt every interval through a Handler, until kill sets killed or
 * the attempt count passes intents_max. The flags are plain fields touched by the reader thread,
 * send threads and the handler's thread.
 */
package com.solrinex.app.helper.server;

import android.os.Handler;

import com.solrinex.app.R;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.model.Device;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocClient {
    /**
     * Set only by kill and cleared by start; while true, connect, connect(data) and reconnect all
     * return at once.
     */
    public boolean killed = false;
    public Socket socket = null;
    public BufferedReader in = null;
    public OutputStream out;
    /**
     * new Handler() binds to the Looper of the thread that constructs this client, so scheduled
     * reconnects run there; constructing it on a thread without a Looper throws.
     */
    public Handler handler = new Handler();
    public Handler handlerPin = new Handler();
    /**
     * Set true only after socket, in and out are all assigned, so a true value tells
     * Server.canSend that out is ready for send.
     */
    public boolean connected = false;
    /**
     * True while one delayed attempt is pending, so at most one reconnect timer exists at a time.
     */
    public boolean reconnecting = false;
    /**
     * Counts consecutive failed or dropped connections and resets when a socket opens. With
     * intents_max 100 and interval 5000 ms, about 100 × 5 s = 500 s of failing attempts pass
     * before the app exits.
     */
    public int intents = 0;
    public int intents_max = 100;
    public int interval = 5000; //milisegundos

    /**
     * Clears every flag including killed, so a killed client can be restarted; connect then runs
     * its guard checks and sends the handshake.
     */
    public void start() {
        killed = false;// es para detener completamente la conexion
        connected = false;
        reconnecting = false;
        intents = 0;
        connect();
    }

    /**
     * Called from close after the streams are shut; the reconnect it starts does nothing when
     * close came from kill, because killed is already set.
     */
    public final void onClose() {
        connected = false;
        Notify.loadingStop();
        reconnect();
    }

    /**
     * The guards make repeated calls harmless: nothing happens when killed, already connected, or
     * with a retry pending. Offline, it shows an error and schedules a retry instead of opening a
     * socket; otherwise it builds the APP_CONNECT handshake describing the device and app version.
     */
    public void connect() {
        Log.i("SocClient.connect()");

        if (isKilled()) {
            Log.w("SocClient.connect() isKilled");
            return;
        }

        if (isConnected()) {
            Log.w("SocClient.connect() isConnected");
            return;
        }

        if (isReconnecting()) {
            Log.w("SocClient.connect() isReconnecting");
            return;
        }

        if (!Utils.isNetworkConnected()) {
            Notify.toastError(Co.get(R.string.str_error_no_internet));
            reconnect();
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("action","APP_CONNECT");
            data.put("serial",Device.id());
            data.put("tel_version",Device.version());
            data.put("marca",Device.marca());
            data.put("modelo",Device.modelo());
            data.put("app_version", App.getVersionName());
            connect(data);
        } catch (JSONException e) { Log.printStackTrace(e); }
    }

    /**
     * Schedules one new connect after interval ms. reconnecting is cleared inside the runnable
     * before connect() is called, because connect() returns early while it is set. Each call
     * counts one attempt; the 101st consecutive call exits the app instead of scheduling.
     */
    public final void reconnect() {
        Log.d("SocClient.reconnect()");

        if (isKilled()) {
            Log.w("SocClient.reconnect() isKilled");
            return;
        }

        if (isReconnecting()) {
            Log.w("SocClient.reconnect() isReconnecting");
            return;
        }

        reconnecting = true;
        intents++;

        if (intents>intents_max) {
            Log.w("SocClient.reconnect() exitApp");
            App.exitApp();
        } else {
            handler.postDelayed(new Runnable() {
                public void run() {
                    reconnecting = false;
                    connect();
                }
            }, interval);
        }
    }

    public final boolean isReconnecting() {
        return reconnecting;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Each packet is written on its own short-lived thread, followed by the same '|' terminator
     * the reader expects on incoming packets; getBytes uses the platform default charset and write
     * failures are only logged.
     */
    public void send(JSONObject data) {
        Log.d(data.toString());
        new Thread(new Runnable() {
            public void run()  {
                try { out.write((data.toString() + "|").getBytes());
                    out.flush();
                } catch (IOException e) { Log.printStackTrace(e); }

                try { Thread.sleep(100); }
                catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
        }).start();
    }

    /**
     * connected is cleared first so canSend refuses new sends at once. If socket is already null
     * it returns before onClose, so no reconnect is scheduled from here; an IOException from any
     * close also skips onClose.
     */
    public void close() {
        Log.d("SocClient.close()");
        connected = false;
        if (socket==null) return;
        try {
            socket.close();
            socket = null;
            in.close();
            out.close();
            onClose();
        } catch (IOException e) {}
    }

    public void kill() {
        killed = true;
        close();
    }

    public boolean isKilled() {
        return killed;
    }

    /**
     * A buffer is complete when its last character is '|'; otherwise a PACKET_INCOMPLETE packet
     * goes to the server and the caller keeps appending lines. Example: lines {"a":1}|{"b" then
     * :2}| give one PACKET_INCOMPLETE, then the complete buffer {"a":1}|{"b":2}|.
     */
    public final boolean isPacketComplete(StringBuilder data) {
        if (data.length() > 0 && data.substring(data.length() - 1).equals("|")) return true;

        JSONObject dt = new JSONObject();
        try {
            dt.put("action", "PACKET_INCOMPLETE");
            Server.send(dt);
        } catch (JSONException e) {}

        return false;
    }

    /**
     * Runs the whole connection on one background thread: open the socket and streams, send the
     * handshake, then block reading until the stream ends. Any setup failure, including a
     * NumberFormatException from getPort, is logged and turned into a reconnect.
     */
    public final void connect(final JSONObject data) {
        if (isKilled()) return;

        new Thread(new Runnable() {
            public void run() {

                try {
                    try { socket = new Socket(Server.getIp(), Server.getPort());
                    } catch (UnknownHostException e) { throw new Exception("Soc.SERVER_NO_CONECTADO: " + e.getMessage()); }
                    catch (IOException e) { throw new Exception("Soc.SERVER_NO_CONECTADO2: " + e.getMessage()); }
                    try { in = new BufferedReader(new InputStreamReader(socket.getInputStream())); }
                    catch (IOException e) { throw new Exception("Soc.SERVER_NO_CONECTADO3: " + e.getMessage()); }
                    try { out = socket.getOutputStream(); }
                    catch (IOException e) { throw new Exception("Soc.SERVER_NO_CONECTADO4: " + e.getMessage()); }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    Notify.loadingStop();
                    reconnect();
                    return;
                }

                // intents resets only once the socket is open, so the exit limit counts
                // consecutive failures.
                connected = true;
                intents = 0;

                // Goes through Server.send so the handshake passes canSend, which now sees
                // connected set just above.
                Server.send(data);

                String line;
                StringBuilder packet = new StringBuilder();
                try {
                    // readLine strips line terminators, so a packet split over several lines is
                    // rejoined without its newlines.
                    while ((line = in.readLine()) != null) {
                        packet.append(line);

                        if (!isPacketComplete(packet)) continue;

                        // Example: the buffer {"a":1}||{"b":2}| splits into {"a":1}, an empty
                        // chunk and {"b":2}; the empty one is skipped and the other two are
                        // dispatched in order on this thread.
                        String[] chunks = packet.toString().split("\\|");
                        for (int i = 0; i < chunks.length; i++) {
                            String chunk = chunks[i];
                            if (!chunk.isEmpty()) Server.onMessage(chunk);
                        }
                        // Clears the buffer only after a complete one has been dispatched.
                        packet.setLength(0);
                    }
                } catch (IOException e) {}

                // Reached on end of stream or a read error; close clears connected and, through
                // onClose, schedules the next attempt.
                close();
            }
        }).start();
    }
}
