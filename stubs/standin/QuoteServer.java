/*
 * Stand-in for the quote server (the app's server can't be reached here): a TCP server on
 * 127.0.0.1 that speaks the app's frames (tcp/TCPClient, tcp/SocketInputThread): a 5-byte header
 * [kind, type, 3, lenHi, lenLo], requests of kind 1 and replies of kind 2, then a JSON body.
 * It checks the login token (MD5 of the salt, LoginTime, UserName and DevId) and answers 02 02 03
 * or closes the connection; it takes heartbeats (01 01 03) and sends a heartbeat probe (02 01 03)
 * every few seconds, which the app answers with a heartbeat; it adds the symbols of each
 * subscription (01 03 03 + {"Params":[...]}) to the connection's set and sends one quote frame
 * (02 03 03 + {"Result":[name, bid, ask, mid, ctm, ...]}) for the whole set each second from the
 * price model. The app reads "bid" as its buy price and "ask" as its sell price, names a quote by
 * its symbol without digits, and takes ctm as seconds on a clock three hours ahead.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuoteServer {
    static final String TOKEN_SALT = "YOUR_TOKEN_SALT";
    static final byte[] LOGIN_SUCCESS = {2, 2, 3, 0, 0};
    static final byte[] HEART_BEAT_PROBE = {2, 1, 3, 0, 0};
    static final long TICK_MILLIS = 1000;
    static final int PROBE_TICKS = 5;
    static final long SERVER_CLOCK_AHEAD = 3 * 3600;

    private ServerSocket server;

    public int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread("quote-accept") {
            @Override
            public void run() {
                try {
                    while (true) {
                        new Connection(server.accept()).start();
                    }
                } catch (IOException e) {
                    // server closed
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static byte[] frame(byte kind, byte type, String body) {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[5 + data.length];
        frame[0] = kind;
        frame[1] = type;
        frame[2] = 3;
        frame[3] = (byte) (data.length / 256);
        frame[4] = (byte) (data.length % 256);
        System.arraycopy(data, 0, frame, 5, data.length);
        return frame;
    }

    /** One client: reads its requests here, and sends quotes and probes from a ticker once logged in. */
    static class Connection extends Thread {
        final Socket socket;
        final Set<String> subscribed = ConcurrentHashMap.newKeySet();
        volatile boolean loggedIn;

        Connection(Socket socket) {
            super("quote-connection");
            this.socket = socket;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                socket.setTcpNoDelay(true);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[5];
                while (true) {
                    in.readFully(header);
                    byte[] body = new byte[(header[3] & 0xff) * 256 + (header[4] & 0xff)];
                    in.readFully(body);
                    if (header[0] != 1 || header[2] != 3) {
                        continue;
                    }
                    if (header[1] == 2) {
                        if (!login(new JSONObject(new String(body, StandardCharsets.UTF_8)))) {
                            socket.close();
                            return;
                        }
                    } else if (header[1] == 3 && loggedIn) {
                        JSONArray params = new JSONObject(new String(body, StandardCharsets.UTF_8)).optJSONArray("Params");
                        for (int i = 0; params != null && i < params.length(); i++) {
                            if (PriceModel.MODEL.symbol(params.optString(i)) != null) {
                                subscribed.add(params.optString(i));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // the client went away or sent what isn't a frame
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }

        boolean login(JSONObject model) throws Exception {
            String token = md5(TOKEN_SALT + model.optString("LoginTime") + model.optString("UserName")
                    + model.optString("DevId"));
            if (!token.equals(model.optString("Token"))) {
                return false;
            }
            write(LOGIN_SUCCESS);
            if (!loggedIn) {
                loggedIn = true;
                Thread ticker = new Thread(this::tick, "quote-ticker");
                ticker.setDaemon(true);
                ticker.start();
            }
            return true;
        }

        void tick() {
            try {
                for (int tick = 1; !socket.isClosed(); tick++) {
                    Thread.sleep(TICK_MILLIS);
                    if (!subscribed.isEmpty()) {
                        write(quotes());
                    }
                    if (tick % PROBE_TICKS == 0) {
                        // half a tick apart, so the app reads the probe as a frame of its own
                        Thread.sleep(TICK_MILLIS / 2);
                        write(HEART_BEAT_PROBE);
                    }
                }
            } catch (Exception e) {
                // the connection closed
            }
        }

        byte[] quotes() {
            long now = System.currentTimeMillis();
            JSONArray result = new JSONArray();
            for (String code : subscribed) {
                try {
                    result.put(code.replaceAll("[0-9]", "")).put(PriceModel.MODEL.buy(code, now))
                            .put(PriceModel.MODEL.sell(code, now)).put(PriceModel.MODEL.mid(code, now))
                            .put(String.valueOf(now / 1000 + SERVER_CLOCK_AHEAD));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return frame((byte) 2, (byte) 3, "{\"Result\":" + result + "}");
        }

        /** Each frame goes out in one write, as the app reads one frame per read. */
        synchronized void write(byte[] frame) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            out.flush();
        }
    }
}
