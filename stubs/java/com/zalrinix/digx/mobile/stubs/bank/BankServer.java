/*
 * Stand-in for the bank's digital banking server (with its OAuth and OAM identity endpoints),
 * which is absent here. A small HTTP or HTTPS server on the loopback address that keeps users,
 * accounts, cards, transactions, approvals, locations, sessions, nonces and tokens in memory,
 * loaded from stubs/bank/bank-data.json (relative to the working directory), and answers the
 * endpoints the app calls from that state. It is written on plain sockets because
 * com.sun.net.httpserver rewrites header names ("X-nonce", "Set-cookie") and the app's clients
 * look up "X-Nonce" and "Set-Cookie" case-sensitively.
 */
package com.zalrinix.digx.mobile.stubs.bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class BankServer {
    static final String DATA_FILE = "stubs/bank/bank-data.json";
    static final String KEYSTORE_FILE = "stubs/bank/bank-server.p12";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final Pattern SESSION_COOKIE = Pattern.compile("JSESSIONID=([^;\\s]+)");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final ServerSocket listener;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "bank-server");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), accounts = new LinkedHashMap<>(),
            locations = new LinkedHashMap<>(), approvals = new LinkedHashMap<>(), transfers = new LinkedHashMap<>();
    /** token -> {kind, userId}; kinds: jwt (handoff/snapshot), long, refresh, access, oamUser, oamAccess, lx. */
    private final Map<String, String[]> tokens = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>(), oamSessions = new HashMap<>();
    private final Set<String> integrityNonces = new HashSet<>(), appContexts = new HashSet<>();
    private final Map<String, String> oobOutcomes = new HashMap<>();
    private int maintenanceCode;

    private static final class Session {
        String id, user, token;
        boolean nonceMode;
        final Set<String> nonces = new HashSet<>();
    }

    private static final class Req {
        String method, tail;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        String body;

        String header(String name) {
            return headers.get(name);
        }
    }

    private static final class Resp {
        final int code;
        final String body;
        final List<String[]> headers = new ArrayList<>();

        Resp(int code, String body) {
            this.code = code;
            this.body = body;
        }

        Resp header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        Resp cookie(Session s) {
            return header("Set-Cookie", "JSESSIONID=" + s.id + "; Path=/; HttpOnly");
        }
    }

    private BankServer(ServerSocket listener) throws IOException {
        this.listener = listener;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        maintenanceCode = data.get("maintenanceStatusCode").getAsInt();
        index(data.getAsJsonArray("users"), "userId", users);
        index(data.getAsJsonArray("accounts"), "id", accounts);
        index(data.getAsJsonArray("locations"), "id", locations);
        index(data.getAsJsonArray("approvals"), "transactionId", approvals);
        for (JsonObject u : users.values()) {
            tokens.put(u.get("token").getAsString(), new String[]{"jwt", u.get("userId").getAsString()});
        }
        pool.execute(this::acceptLoop);
    }

    /** Starts the plain HTTP server on localhost:port. */
    public static BankServer start(int port) throws IOException {
        return new BankServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
    }

    /** Starts the HTTPS server on localhost:port with the CN=localhost key in stubs/bank/bank-server.p12. */
    public static BankServer startHttps(int port) throws IOException, GeneralSecurityException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return new BankServer(context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress()));
    }

    /** A trust manager that trusts the server's self-signed certificate (and nothing else). */
    public static X509TrustManager trustManager() throws IOException, GeneralSecurityException {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        Certificate cert = keyStore().getCertificate("bank");
        trusted.setCertificateEntry("bank", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        return (X509TrustManager) tmf.getTrustManagers()[0];
    }

    /** An SSLContext whose socket factory trusts the server's certificate. */
    public static SSLContext trustingSslContext() throws IOException, GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new X509TrustManager[]{trustManager()}, null);
        return context;
    }

    private static KeyStore keyStore() throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE_FILE)) {
            ks.load(in, KEYSTORE_PASSWORD);
        }
        return ks;
    }

    public int port() {
        return listener.getLocalPort();
    }

    public void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    // ---- read-outs and settings for runs and tests ----

    /** HTTP status the mobileClient endpoints answer with while in maintenance; 0 ends maintenance. */
    public synchronized void setMaintenanceCode(int code) {
        maintenanceCode = code;
    }

    /** PENDING, APPROVED or REJECTED; null for an unknown transaction. */
    public synchronized String approvalStatus(String transactionId) {
        JsonObject a = approvals.get(transactionId);
        return a == null ? null : a.get("status").getAsString();
    }

    /** ACCEPTED or REJECTED once the oob notification was answered, else null. */
    public synchronized String oobOutcome(String referenceNumber) {
        return oobOutcomes.get(referenceNumber);
    }

    /** Recorded transfers in order: reference, debitAccountId, creditAccountId, currency, amount, date. */
    public synchronized List<JsonObject> transfers() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : transfers.values()) {
            list.add(t.deepCopy());
        }
        return list;
    }

    public synchronized double balance(String accountId) {
        return accounts.get(accountId).get("balance").getAsDouble();
    }

    /** The login (handoff/snapshot) token of a user in the data file. */
    public String token(String userId) {
        return users.get(userId).get("token").getAsString();
    }

    // ---- HTTP on plain sockets ----

    private void acceptLoop() {
        try {
            while (!listener.isClosed()) {
                Socket client = listener.accept();
                pool.execute(() -> serve(client));
            }
        } catch (IOException | RuntimeException closed) {
            // stop() closed the listener
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            String[] requestLine = line.split(" ");
            Req req = new Req();
            req.method = requestLine[0];
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    req.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
                }
            }
            String length = req.header("Content-Length");
            byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
            for (int n = 0, r; n < body.length && (r = in.read(body, n, body.length - n)) > 0; n += r) {
            }
            req.body = new String(body, StandardCharsets.UTF_8);
            String target = requestLine[1];
            int q = target.indexOf('?');
            if (q >= 0) {
                parseForm(target.substring(q + 1), req.query);
                target = target.substring(0, q);
            }
            // Paths arrive as "//digx/v1//digx-dda/v1/demandDeposit" and the like: collapse the
            // slashes and route on what follows the last "/v1/" (or on the whole path).
            String path = target.replaceAll("/{2,}", "/").replaceAll("^/|/$", "");
            int v1 = path.lastIndexOf("v1/");
            req.tail = v1 >= 0 && (v1 == 0 || path.charAt(v1 - 1) == '/') ? path.substring(v1 + 3) : path;
            Resp resp;
            try {
                resp = route(req);
            } catch (RuntimeException e) {
                resp = error(400, "DIGX_BAD_REQUEST", "Bad request", String.valueOf(e.getMessage()), null);
            }
            write(s.getOutputStream(), resp);
        } catch (IOException | RuntimeException e) {
            // the client went away or refused the TLS handshake
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private static void write(OutputStream out, Resp resp) throws IOException {
        byte[] body = resp.body == null ? new byte[0] : resp.body.getBytes(StandardCharsets.UTF_8);
        String reason = resp.code == 200 ? "OK" : resp.code == 201 ? "Created" : resp.code == 302 ? "Found"
                : resp.code == 401 ? "Unauthorized" : resp.code == 404 ? "Not Found" : "Status";
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(resp.code).append(' ').append(reason).append("\r\n");
        for (String[] h : resp.headers) {
            sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
        }
        if (resp.body != null) {
            sb.append("Content-Type: application/json;charset=UTF-8\r\n");
        }
        sb.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---- routing ----

    private synchronized Resp route(Req r) {
        String t = r.tail;
        String[] seg = t.split("/");
        if (t.startsWith("mobileClient/") || (t.isEmpty() && r.method.equals("POST"))) {
            return mobileClient(r);
        }
        switch (t) {
            case "session":
                return r.method.equals("DELETE") ? deleteSession(r) : postSession();
            case "session/nonce":
                return nonce(r);
            case "me":
                return me(r);
            case "login":
                return login(r);
            case "token":
                return oauthToken(r);
            case "oic_rest/rest/jwtoamauthentication/tokens/info":
                return oamTokenInfo(r);
            case "oic_rest/rest/jwtoamauthentication/authenticate":
                return oamAuthenticate(r);
            case "pages/home.html":
                String context = "ctx=" + newId();
                appContexts.add(context);
                return json(302, new JsonObject()).header("Location", "/oam/server/obrareq.cgi?" + context);
            case "oic_rest/rest/oamauthentication/access":
                return oamAccess(r);
            case "oam/server/logout":
                return oamLogout(r);
            case "locator":
                return nearby(r);
            case "liveExperience/accessToken":
                String lx = issue("lx", "-");
                return ok(obj("accessToken", lx));
            default:
        }
        if (seg[0].equals("locator") && seg.length == 3) {
            return locationDetail(seg[1], seg[2]);
        }
        if (seg[0].equals("oobauthentication") && seg.length == 5 && seg[2].equals("token")) {
            return oob(seg[1], seg[3], seg[4]);
        }
        Session s = authenticated(r);
        if (s == null) {
            return new Resp(401, null);
        }
        if (t.equals("demandDeposit")) {
            return accountsOf(s);
        } else if (t.equals("demandDeposit/debitCards")) {
            return debitCards(s);
        } else if (seg[0].equals("demandDeposit") && seg.length == 3 && seg[2].equals("transactions")) {
            return lastTransactions(s, seg[1], r);
        } else if (t.equals("payments/pay/network")) {
            return transfer(s, r);
        } else if (t.equals("payments/currentDate")) {
            return ok(obj("currentDate", LocalDateTime.now().toLocalDate().atStartOfDay().format(DATE_TIME)));
        } else if (t.equals("transactions")) {
            return pendingApprovals(s, r.query.get("discriminator"));
        } else if (t.equals("transactions/count")) {
            return approvalCounts(s);
        } else if (seg[0].equals("transactions") && seg.length == 3 && seg[2].matches("approve|reject")) {
            return decide(s, seg[1], seg[2].equals("approve") ? "APPROVED" : "REJECTED");
        }
        return error(404, "DIGX_NOT_FOUND", "Not found", "No service at " + t, null);
    }

    // ---- mobile client: verify, Play Integrity nonce and verdict ----

    private Resp mobileClient(Req r) {
        if (maintenanceCode != 0) {
            return error(maintenanceCode, "DIGX_MAINTENANCE", "Under maintenance", "The service is under maintenance",
                    "The service is under maintenance, please try again later");
        }
        if (r.tail.equals("mobileClient/getRandomValue")) {
            String nonce = newId();
            integrityNonces.add(nonce);
            return ok(obj("dataValue", nonce));
        }
        if (r.tail.equals("mobileClient/verifyPlayIntegrity")) {
            JsonObject token;
            try {
                String checksum = JsonParser.parseString(r.body).getAsJsonObject().get("checksum").getAsString();
                token = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(checksum), StandardCharsets.UTF_8))
                        .getAsJsonObject();
            } catch (RuntimeException e) {
                return integrityError("The device integrity token could not be read");
            }
            if (!token.has("nonce") || !integrityNonces.contains(token.get("nonce").getAsString())) {
                return integrityError("The device integrity token was not issued for this server's request");
            }
            if (!token.has("cloudProjectNumber")
                    || token.get("cloudProjectNumber").getAsLong() != data.get("cloudProjectNumber").getAsLong()) {
                return integrityError("The device integrity token belongs to another cloud project");
            }
        }
        return ok(status());
    }

    private Resp integrityError(String message) {
        return error(400, "DIGX_PLAY_INTEGRITY", "Device verification failed", message, message);
    }

    // ---- sessions, nonces, logins ----

    private Resp postSession() {
        return json(201, status()).cookie(newSession(null));
    }

    private Resp deleteSession(Req r) {
        Session s = authenticated(r);
        if (s == null) {
            return new Resp(401, null);
        }
        sessions.remove(s.id);
        oamSessions.values().remove(s);
        return ok(status());
    }

    private Resp nonce(Req r) {
        Session s = cookieSession(r);
        String oamToken = oamAuth(r);
        if (s == null && user(oamToken, "oamAccess") != null) {
            s = oamSessions.computeIfAbsent(oamToken, k -> newSession(user(k, "oamAccess")));
        }
        if (s == null) {
            return new Resp(401, null);
        }
        String count = r.header("x-noncecount");
        int n = Math.max(1, Math.min(50, count == null ? 1 : Integer.parseInt(count.trim())));
        JsonArray issued = new JsonArray();
        for (int i = 0; i < n; i++) {
            String nonce = newId();
            s.nonces.add(nonce);
            issued.add(nonce);
        }
        s.nonceMode = true;
        return ok(status()).header("X-Nonce", obj("nonce", issued).toString()).cookie(s);
    }

    private Resp me(Req r) {
        Session s = cookieSession(r);
        if (s == null || (s.nonceMode && !s.nonces.remove(r.header("x-nonce")))) {
            return new Resp(401, null);
        }
        String user = oamAuth(r) != null ? user(oamAuth(r), "oamAccess") : user(bearer(r), "jwt", "access", "long");
        if (user == null || (s.user != null && !s.user.equals(user))) {
            return new Resp(401, null);
        }
        s.user = user;
        JsonObject u = users.get(user), profile = new JsonObject();
        for (String key : new String[]{"userId", "firstName", "lastName", "partyId", "homeEntity"}) {
            profile.add(key, u.get(key));
        }
        return ok(obj("userProfile", profile)).cookie(s);
    }

    private Resp login(Req r) {
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        String user = user(string(body, "token"), "jwt", "long");
        if (user == null) {
            return new Resp(401, null);
        }
        Session s = newSession(user);
        s.token = issue("long", user);
        return ok(obj("token", s.token)).cookie(s);
    }

    private Resp oauthToken(Req r) {
        Map<String, String> form = new HashMap<>();
        parseForm(r.body, form);
        String refresh = form.get("refresh_token");
        String user = user(refresh, "jwt", "refresh");
        if (!"refresh_token".equals(form.get("grant_type")) || user == null) {
            return json(401, obj("error", "invalid_grant"));
        }
        if (tokens.get(refresh)[0].equals("refresh")) {
            tokens.remove(refresh);
        }
        JsonObject o = obj("access_token", issue("access", user));
        o.addProperty("refresh_token", issue("refresh", user));
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", 3600);
        return ok(o);
    }

    private Resp oamTokenInfo(Req r) {
        String user = user(r.query.get("X-Idaas-Rest-Subject-Value"), "jwt");
        return user == null ? new Resp(401, null) : ok(obj("userId", user));
    }

    private Resp oamAuthenticate(Req r) {
        JsonObject b = JsonParser.parseString(r.body).getAsJsonObject();
        String user = user(string(b, "X-Idaas-Rest-Subject-Value"), "jwt");
        if (user == null || !"USERTOKEN::OAMUT".equals(string(b, "X-Idaas-Rest-New-Token-Type-To-Create"))) {
            return new Resp(401, null);
        }
        return ok(obj("X-Idaas-Rest-Token-Value", issue("oamUser", user)));
    }

    private Resp oamAccess(Req r) {
        JsonObject b = JsonParser.parseString(r.body).getAsJsonObject();
        String user = user(string(b, "X-Idaas-Rest-Subject-Value"), "oamUser");
        if (user == null || !"ACCESSTOKEN".equals(string(b, "X-Idaas-Rest-New-Token-Type-To-Create"))
                || !appContexts.remove(string(b, "X-Idaas-Rest-Application-Context"))) {
            return new Resp(401, null);
        }
        return ok(obj("X-Idaas-Rest-Token-Value", issue("oamAccess", user)));
    }

    private Resp oamLogout(Req r) {
        String token = oamAuth(r);
        if (user(token, "oamAccess") == null) {
            return new Resp(401, null);
        }
        tokens.remove(token);
        Session s = oamSessions.remove(token);
        if (s != null) {
            sessions.remove(s.id);
        }
        return ok(status());
    }

    /** The session named by the cookie, logged in, with an unused nonce of its own (or, for
     *  sessions that never took nonces, the long-term token it was given at login). */
    private Session authenticated(Req r) {
        Session s = cookieSession(r);
        if (s == null || s.user == null) {
            return null;
        }
        boolean ok = s.nonceMode ? s.nonces.remove(r.header("x-nonce")) : s.token != null && s.token.equals(bearer(r));
        return ok ? s : null;
    }

    private Session cookieSession(Req r) {
        String cookie = r.header("Cookie");
        Matcher m = SESSION_COOKIE.matcher(cookie == null ? "" : cookie);
        return m.find() ? sessions.get(m.group(1)) : null;
    }

    private Session newSession(String user) {
        Session s = new Session();
        s.id = newId();
        s.user = user;
        sessions.put(s.id, s);
        return s;
    }

    private String user(String token, String... kinds) {
        String[] t = token == null ? null : tokens.get(token);
        return t != null && Arrays.asList(kinds).contains(t[0]) ? t[1] : null;
    }

    private String issue(String kind, String user) {
        String token = newId();
        tokens.put(token, new String[]{kind, user});
        return token;
    }

    private static String bearer(Req r) {
        String a = r.header("Authorization");
        return a != null && a.startsWith("Bearer ") ? a.substring(7).trim() : null;
    }

    private static String oamAuth(Req r) {
        String a = r.header("Authorization");
        return a != null && a.startsWith("OAM-Auth") ? a.substring(8).trim() : null;
    }

    // ---- accounts, cards, transactions, transfers ----

    private Resp accountsOf(Session s) {
        JsonArray list = new JsonArray();
        for (JsonObject a : accounts.values()) {
            if (a.get("owner").getAsString().equals(s.user)) {
                JsonObject o = new JsonObject();
                o.add("id", id(a.get("id").getAsString(), 8));
                o.add("displayName", a.get("name"));
                o.add("currencyCode", a.get("currency"));
                o.add("currentBalance", amount(a.get("currency").getAsString(), a.get("balance").getAsDouble()));
                o.addProperty("defaultAccount", String.valueOf(a.get("default").getAsBoolean()));
                list.add(o);
            }
        }
        return ok(obj("accounts", list));
    }

    private Resp debitCards(Session s) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("debitCards")) {
            JsonObject card = e.getAsJsonObject(), account = owned(s, card.get("accountId").getAsString());
            if (account != null) {
                String no = card.get("cardNo").getAsString();
                JsonObject o = new JsonObject();
                o.add("cardNo", idOf(card.get("id").getAsString(), "xxxxxxxxxxxx" + no.substring(no.length() - 4)));
                o.add("accountId", id(card.get("accountId").getAsString(), 8));
                o.add("currencyCode", account.get("currency"));
                list.add(o);
            }
        }
        return ok(obj("debitCardDetails", list));
    }

    private Resp lastTransactions(Session s, String accountId, Req r) {
        JsonObject account = owned(s, accountId);
        if (account == null) {
            return unknownAccount(accountId);
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : transactionsOf(accountId)) {
            all.add(e.getAsJsonObject());
        }
        all.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        String n = r.query.get("noOfTransactions");
        JsonArray items = new JsonArray();
        for (JsonObject t : all.subList(0, Math.min(all.size(), n == null ? 10 : Integer.parseInt(n)))) {
            JsonObject o = new JsonObject();
            o.add("transactionDate", t.get("date"));
            o.add("description", t.get("description"));
            o.add("amountInAccountCurrency", amount(account.get("currency").getAsString(), t.get("amount").getAsDouble()));
            o.add("transactionType", t.get("type"));
            items.add(o);
        }
        return ok(obj("items", items));
    }

    /** Own-account transfer: debitAccountId and creditAccountId (ids or {"value": id}) and amount {currency, amount}. */
    private Resp transfer(Session s, Req r) {
        JsonObject b = JsonParser.parseString(r.body).getAsJsonObject();
        String from = idValue(b.get("debitAccountId")), to = idValue(b.get("creditAccountId"));
        JsonObject debit = owned(s, from), credit = owned(s, to), amt = b.getAsJsonObject("amount");
        if (debit == null || credit == null) {
            return unknownAccount(debit == null ? from : to);
        }
        String currency = string(amt, "currency");
        double value = amt.get("amount").getAsDouble();
        String problem = from.equals(to) ? "The debit and credit accounts must differ"
                : value <= 0 ? "The amount must be greater than zero"
                : !debit.get("currency").getAsString().equals(currency) || !credit.get("currency").getAsString().equals(currency)
                ? "The amount's currency must be the accounts' currency"
                : debit.get("balance").getAsDouble() < value ? "Insufficient balance in account " + from : null;
        if (problem != null) {
            return error(400, "DIGX_PY_0001", "Transfer rejected", problem, problem);
        }
        String ref = String.format("OAT%06d", transfers.size() + 1), now = LocalDateTime.now().format(DATE_TIME);
        post(debit, -value, "D", "Transfer to " + to, now);
        post(credit, value, "C", "Transfer from " + from, now);
        JsonObject record = obj("reference", ref);
        record.addProperty("debitAccountId", from);
        record.addProperty("creditAccountId", to);
        record.addProperty("currency", currency);
        record.addProperty("amount", value);
        record.addProperty("date", now);
        transfers.put(ref, record);
        JsonObject st = status();
        st.getAsJsonObject("status").addProperty("referenceNumber", ref);
        st.getAsJsonObject("status").addProperty("externalReferenceNumber", ref);
        return ok(st);
    }

    private void post(JsonObject account, double delta, String type, String description, String date) {
        account.addProperty("balance", Math.round((account.get("balance").getAsDouble() + delta) * 100) / 100.0);
        JsonObject t = obj("date", date);
        t.addProperty("description", description);
        t.addProperty("amount", Math.abs(delta));
        t.addProperty("type", type);
        transactionsOf(account.get("id").getAsString()).add(t);
    }

    private JsonArray transactionsOf(String accountId) {
        JsonObject all = data.getAsJsonObject("transactions");
        if (!all.has(accountId)) {
            all.add(accountId, new JsonArray());
        }
        return all.getAsJsonArray(accountId);
    }

    private JsonObject owned(Session s, String accountId) {
        JsonObject a = accountId == null ? null : accounts.get(accountId);
        return a != null && a.get("owner").getAsString().equals(s.user) ? a : null;
    }

    private Resp unknownAccount(String accountId) {
        return error(404, "DIGX_DDA_0404", "Account not found", "Account " + accountId + " is not held by this user", null);
    }

    // ---- approvals ----

    private Resp pendingApprovals(Session s, String discriminator) {
        JsonArray items = new JsonArray();
        for (JsonObject a : approvals.values()) {
            if (pendingFor(s, a) && (discriminator == null || discriminator.equals(a.get("discriminator").getAsString()))) {
                items.add(a);
            }
        }
        return ok(obj("items", items));
    }

    private Resp approvalCounts(Session s) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject a : approvals.values()) {
            if (pendingFor(s, a)) {
                counts.merge(a.get("discriminator").getAsString(), 1, Integer::sum);
            }
        }
        JsonArray list = new JsonArray();
        counts.forEach((type, n) -> {
            JsonObject o = obj("transactionType", type);
            o.addProperty("count", n);
            list.add(o);
        });
        return ok(obj("countDTOList", list));
    }

    private Resp decide(Session s, String transactionId, String outcome) {
        JsonObject a = approvals.get(transactionId);
        if (a == null || !a.get("approver").getAsString().equals(s.user)) {
            return error(404, "DIGX_APPROVAL_0404", "Transaction not found",
                    "Transaction " + transactionId + " is not awaiting this user's approval", null);
        }
        if (!a.get("status").getAsString().equals("PENDING")) {
            String message = "Transaction " + transactionId + " is already " + a.get("status").getAsString();
            return error(400, "DIGX_APPROVAL_0400", "Already processed", message, message);
        }
        a.addProperty("status", outcome);
        JsonObject o = status();
        JsonArray items = new JsonArray();
        items.add(a);
        o.add("items", items);
        return ok(o);
    }

    private boolean pendingFor(Session s, JsonObject approval) {
        return approval.get("approver").getAsString().equals(s.user) && approval.get("status").getAsString().equals("PENDING");
    }

    // ---- locator ----

    private Resp nearby(Req r) {
        double lat = Double.parseDouble(r.query.get("latitude")), lon = Double.parseDouble(r.query.get("longitude"));
        double radius = Double.parseDouble(r.query.get("radius"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject l : locations.values()) {
            double d = distanceKm(lat, lon, l.get("latitude").getAsDouble(), l.get("longitude").getAsDouble());
            if (d <= radius) {
                JsonObject o = l.deepCopy();
                o.addProperty("distance", Math.round(d * 100) / 100.0);
                found.add(o);
            }
        }
        found.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return ok(obj("locations", list));
    }

    private Resp locationDetail(String type, String id) {
        JsonObject l = locations.get(id);
        if (l == null || !l.get("type").getAsString().equalsIgnoreCase(type)) {
            return error(404, "DIGX_LOC_0404", "Location not found", "No " + type + " with id " + id, null);
        }
        return ok(obj("location", l));
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    // ---- out-of-band authentication answers ----

    private Resp oob(String ref, String token, String action) {
        boolean known = false;
        for (JsonElement e : data.getAsJsonArray("oobAuthentications")) {
            JsonObject o = e.getAsJsonObject();
            known |= o.get("referenceNumber").getAsString().equals(ref) && o.get("token").getAsString().equals(token);
        }
        if (!known || !action.matches("accept|reject")) {
            return error(404, "DIGX_OOB_0404", "Not found", "No authentication request " + ref + " with this token", null);
        }
        if (oobOutcomes.containsKey(ref)) {
            String message = "Authentication request " + ref + " was already answered";
            return error(400, "DIGX_OOB_0400", "Already answered", message, message);
        }
        oobOutcomes.put(ref, action.equals("accept") ? "ACCEPTED" : "REJECTED");
        JsonObject o = status();
        o.addProperty("outcome", oobOutcomes.get(ref));
        return ok(o);
    }

    // ---- JSON helpers ----

    private String newId() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void index(JsonArray array, String key, Map<String, JsonObject> into) {
        for (JsonElement e : array) {
            into.put(e.getAsJsonObject().get(key).getAsString(), e.getAsJsonObject());
        }
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else {
            o.addProperty(key, (String) value);
        }
        return o;
    }

    private static JsonObject id(String value, int masked) {
        return idOf(value, "x".repeat(masked) + value.substring(Math.max(0, value.length() - 4)));
    }

    private static JsonObject idOf(String value, String displayValue) {
        JsonObject o = obj("value", value);
        o.addProperty("displayValue", displayValue);
        return o;
    }

    private static String idValue(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonObject() ? string(e.getAsJsonObject(), "value") : e.getAsString();
    }

    private static JsonObject amount(String currency, double amount) {
        JsonObject o = obj("currency", currency);
        o.addProperty("amount", amount);
        return o;
    }

    private static String string(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject status() {
        return obj("status", obj("result", "SUCCESSFUL"));
    }

    private static Resp ok(JsonObject body) {
        return json(200, body);
    }

    private static Resp json(int code, JsonObject body) {
        return new Resp(code, body.toString());
    }

    private static Resp error(int code, String errorCode, String title, String detail, String validationMessage) {
        JsonObject m = obj("code", errorCode);
        m.addProperty("title", title);
        m.addProperty("detail", detail);
        JsonArray validation = new JsonArray();
        if (validationMessage != null) {
            validation.add(obj("errorMessage", validationMessage));
        }
        m.add("validationError", validation);
        return json(code, obj("message", m));
    }
}
