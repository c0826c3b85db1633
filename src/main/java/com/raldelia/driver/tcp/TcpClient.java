/*
 * Runs one socket on its own thread for each start call. run connects with a 10-second timeout,
 * writes the stored token, then reads lines until the stream ends, an error occurs or the client
 * is closed, passing each line to onMessage. start and close are synchronized on the class and
 * replace or drop the single static instance. shutdown sets the closed flag and closes the socket
 * from the caller's thread, which makes the blocked work in run fail so that the thread exits.
 */
package com.raldelia.driver.tcp;

import android.content.Context;
import android.util.Log;

import com.raldelia.driver.BuildConfig;
import com.raldelia.driver.define.Event;
import com.raldelia.driver.kit.SP;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Push connection: sends the session token as one line, then turns each pushed
 * {"type":"order","rid":..,"oid":..} line into Event.OrderListRefresh on EventBus.
 * One connection at a time; no reconnect.
 */
public class TcpClient implements Runnable {

    private static final String TAG = "TcpClient";

    private static TcpClient instance;

    private final Context context;
    private final Thread thread;
    /**
     * volatile so that shutdown on another thread sees the socket run created, and it is set
     * before connect so shutdown has something to close at any stage.
     */
    private volatile Socket socket;
    /**
     * Checked before connecting and after each line. It also silences the error log for the
     * exception a deliberate close causes.
     */
    private volatile boolean closed = false;

    private TcpClient(Context context) {
        // The application context lets the static instance avoid holding an activity alive.
        this.context = context.getApplicationContext();
        this.thread = new Thread(this, "TcpClient");
    }

    /**
     * Closes the current connection, if any, and connects again in a background thread.
     */
    public static synchronized void start(Context context) {
        // The old instance is shut down before the new one is stored, so only one instance is
        // referenced at a time.
        close();
        instance = new TcpClient(context);
        instance.thread.start();
    }

    /**
     * Ends the socket and its thread.
     */
    public static synchronized void close() {
        if (instance == null) return;
        instance.shutdown();
        instance = null;
    }

    private void shutdown() {
        closed = true;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        // interrupt alone does not unblock socket IO, so the socket close above is what ends a
        // blocked read.
        thread.interrupt();
    }

    @Override
    public void run() {
        Socket s = new Socket();
        socket = s;
        try {
            // Covers a shutdown that arrived after the thread started but before socket was set,
            // when there was nothing to close yet.
            if (closed) return;
            s.connect(new InetSocketAddress(BuildConfig.TCP_HOST, BuildConfig.TCP_PORT), 10000);
            String token = SP.getString(context, SP.Key.USER_TOKEN, "");
            OutputStream out = s.getOutputStream();
            // The newline-terminated token is the first thing the server receives, and an empty
            // token goes out as a bare newline.
            out.write((token + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while (!closed && (line = in.readLine()) != null) {
                onMessage(line);
            }
        } catch (IOException e) {
            if (!closed) Log.e(TAG, "connection lost", e);
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void onMessage(String line) {
        if (line.trim().isEmpty()) return;
        try {
            JSONObject msg = new JSONObject(line);
            // Only type order produces an event. A missing rid or oid becomes an empty string, and
            // other types are ignored without logging.
            if ("order".equals(msg.optString("type"))) {
                Event.OrderListRefresh event = new Event.OrderListRefresh();
                event.rid = msg.optString("rid");
                event.oid = msg.optString("oid");
                // Posted from this background thread, so subscribers run on it unless their
                // subscription asks for another thread mode.
                EventBus.getDefault().post(event);
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad message: " + line);
        }
    }
}
