// Stand-in backend for the app's tests and runs (not the real service): the push socket (one token line in, JSON lines out).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** A client sends its session token on one line; it then receives one JSON object per line. */
class Push {
    private static class Client { Socket socket; String uid, token; }

    private final ServerSocket server;
    private final Function<String, String> auth; // token -> uid, or null
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final Thread acceptor;

    Push(int port, Function<String, String> auth) throws IOException {
        this.auth = auth;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        acceptor = Backend.daemon("push-accept", this::acceptLoop);
    }

    int port() { return server.getLocalPort(); }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Backend.daemon("push-client", () -> serve(s));
            } catch (IOException e) {
                return; // closed
            }
        }
    }

    private void serve(Socket s) {
        Client c = new Client();
        c.socket = s;
        try {
            s.setSoTimeout(15000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            c.token = in.readLine();
            c.uid = c.token == null ? null : auth.apply(c.token.trim());
            if (c.uid == null) return; // unknown session: hang up
            s.setSoTimeout(0);
            clients.add(c);
            while (in.readLine() != null) {
                // the client has nothing more to say; reading only notices when it leaves
            }
        } catch (IOException ignored) {
            // dropped
        } finally {
            drop(c);
        }
    }

    private void drop(Client c) {
        clients.remove(c);
        try { c.socket.close(); } catch (IOException ignored) { }
    }

    /** Sends one JSON line to every socket of that user. */
    void send(String uid, String json) {
        byte[] line = (json + "\n").getBytes(StandardCharsets.UTF_8);
        for (Client c : clients) {
            if (!c.uid.equals(uid)) continue;
            try {
                synchronized (c) {
                    OutputStream out = c.socket.getOutputStream();
                    out.write(line);
                    out.flush();
                }
            } catch (IOException e) {
                drop(c);
            }
        }
    }

    /** Closes the sockets opened with a token that was just signed out. */
    void dropToken(String token) {
        for (Client c : clients) if (c.token.trim().equals(token)) drop(c);
    }

    int count(String uid) {
        int n = 0;
        for (Client c : clients) if (c.uid.equals(uid)) n++;
        return n;
    }

    /** Returns once the port is free: a socket closed while its accept is blocked stays listening until that accept returns. */
    void close() {
        try { server.close(); } catch (IOException ignored) { }
        try { acceptor.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        for (Client c : clients) drop(c);
    }
}
