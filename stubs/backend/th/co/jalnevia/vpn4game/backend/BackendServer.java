/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on this machine
 * with its accounts and servers in stubs/backend/backend.json. Every request is a signed form
 * POST. This is also a billing stand-in: every account answers unpaid, and only pay(), called by
 * a test, gives an account paid time.
 */
package th.co.jalnevia.vpn4game.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    public static final String DATA_FILE = "stubs/backend/backend.json";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final HttpServer mServer;
    private final JSONObject mData;
    private final String mSecretKey;

    private BackendServer(int port) throws IOException, JSONException {
        mData = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        mSecretKey = mData.getString("secret_key");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/api/", this::handle);
        mServer.start();
    }

    public static BackendServer start(int port) throws IOException, JSONException {
        return new BackendServer(port);
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Gives the account paid time from now, or from its end when that is still ahead.
     */
    public synchronized void pay(String username, long days) throws JSONException, ParseException {
        JSONObject account = findAccount(username);
        long start = Math.max(System.currentTimeMillis(), parseDate(account.getString("end")).getTime());
        account.put("end", formatDate(new Date(start + days * 24L * 60 * 60 * 1000)));
        account.put("pay", 1);
    }

    /**
     * The servers that /api/server lists and /api/config knows, for a test to change.
     */
    public synchronized JSONObject servers() throws JSONException {
        return mData.getJSONObject("servers");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> form = readForm(exchange);
            JSONObject account = authorize(form);
            if (account == null) {
                status = 400;
                body = "{\"error\":\"invalid signature or account\"}";
            } else {
                String path = exchange.getRequestURI().getPath();
                switch (path) {
                    case "/api/authen":
                        body = authen(account);
                        break;
                    case "/api/user":
                        body = user(account);
                        break;
                    case "/api/server":
                        body = mData.getJSONObject("servers").toString();
                        break;
                    case "/api/config":
                        body = config(form.get("server_ip"));
                        if (body == null) {
                            status = 400;
                            body = "unknown server";
                        }
                        break;
                    default:
                        status = 404;
                        body = "not found";
                }
            }
        } catch (JSONException | ParseException | GeneralSecurityException e) {
            status = 500;
            body = e.toString();
        }

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, read);
            }
        }
        Map<String, String> form = new TreeMap<>();
        for (String pair : buffer.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /**
     * The account whose token matches, once the signature over the other fields, sorted by name
     * and lower-cased, checks out; null otherwise.
     */
    private JSONObject authorize(Map<String, String> form) throws JSONException, GeneralSecurityException {
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (!entry.getKey().equals("signature")) {
                signed.append(entry.getKey()).append(entry.getValue());
            }
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(mSecretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = hex(mac.doFinal(signed.toString().toLowerCase().getBytes(StandardCharsets.UTF_8)));
        if (!signature.equals(form.get("signature"))) {
            return null;
        }

        JSONArray accounts = mData.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            String token = sha1(sha1(account.getString("password")) + mSecretKey
                    + account.getString("username").toLowerCase());
            if (token.equals(form.get("user_token"))) {
                return account;
            }
        }
        return null;
    }

    private static String authen(JSONObject account) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("id", account.getInt("id"));
        reply.put("email", account.getString("email"));
        reply.put("username", account.getString("username"));
        reply.put("end", account.getString("end"));
        reply.put("is_trial", account.getInt("is_trial"));
        reply.put("active", account.getInt("active"));
        return reply.toString();
    }

    private static String user(JSONObject account) throws JSONException, ParseException {
        long remain = Math.max(0, parseDate(account.getString("end")).getTime() - System.currentTimeMillis()) / 1000;
        JSONObject reply = new JSONObject();
        reply.put("member_id", account.getInt("id"));
        reply.put("username", account.getString("username"));
        reply.put("email", account.getString("email"));
        reply.put("end_time", account.getString("end"));
        reply.put("remain_dates", remain / 86400);
        reply.put("remain_hours", remain / 3600 % 24);
        reply.put("remain_minutes", remain / 60 % 60);
        reply.put("remain_seconds", remain % 60);
        reply.put("pay", account.getInt("pay"));
        reply.put("active", account.getInt("active"));
        return reply.toString();
    }

    /**
     * The body of a client config for the server at this IP; ConfigAsyncTask puts the client,
     * dev, proto and remote lines before it.
     */
    private String config(String serverIp) throws JSONException {
        JSONObject countries = mData.getJSONObject("servers");
        for (Iterator<String> labels = countries.keys(); labels.hasNext(); ) {
            String label = labels.next();
            JSONObject servers = countries.getJSONObject(label);
            for (Iterator<String> orders = servers.keys(); orders.hasNext(); ) {
                String order = orders.next();
                if (servers.getJSONObject(order).getString("ip").equals(serverIp)) {
                    return "# " + label + " " + order + "\n"
                            + "resolv-retry infinite\nnobind\npersist-key\npersist-tun\n"
                            + "auth-user-pass\nverb 3\n<ca>\n" + mData.getString("ca") + "\n</ca>\n";
                }
            }
        }
        return null;
    }

    private JSONObject findAccount(String username) throws JSONException {
        JSONArray accounts = mData.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("username").equalsIgnoreCase(username)) {
                return accounts.getJSONObject(i);
            }
        }
        throw new JSONException("No account " + username);
    }

    private static Date parseDate(String date) throws ParseException {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
    }

    private static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    private static String sha1(String data) throws GeneralSecurityException {
        return hex(MessageDigest.getInstance("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
