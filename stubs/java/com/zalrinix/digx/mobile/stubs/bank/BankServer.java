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
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Keeps every change in memory only: balances, posted transactions, transfers, approval decisions,
 * sessions and tokens are never written back to bank-data.json, so each start serves the file's
 * state again and stop() drops them.
 */
public final class BankServer {
    static final String DATA_FILE = "stubs/bank/bank-data.json";
    static final String KEYSTORE_FILE = "stubs/bank/bank-server.p12";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final Pattern SESSION_COOKIE = Pattern.compile("JSESSIONID=([^;\\s]+)");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Authentication failures answer 401 with no body, which the app's clients map themselves. */
    private static final Resp DENIED = new Resp(401, null);

    private final ServerSocket listener;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "bank-server");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private final CountDownLatch acceptEnded = new CountDownLatch(1);
    private final JsonObject data;
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), accounts = new LinkedHashMap<>(),
            locations = new LinkedHashMap<>(), oobRequests = new HashMap<>(), approvals = new LinkedHashMap<>(), transfers = new LinkedHashMap<>();
    /** token -> {kind, userId}; kinds: jwt (handoff/snapshot), long, refresh, access, oamUser, oamAccess, lx. */
    private final Map<String, String[]> tokens = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>(), oamSessions = new HashMap<>();
    private final Set<String> integrityNonces = new HashSet<>(), appContexts = new HashSet<>();
    private final Map<String, String> oobOutcomes = new HashMap<>();
    private int maintenanceCode;
    private boolean newRefreshTokens = true;

    private static final class Session {
        String id, user, token;
        boolean nonceMode;
        final Set<String> nonces = new HashSet<>();
    }

    private static final class Req {
        String method, tail, body;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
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
        try (Reader reader = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        maintenanceCode = data.get("maintenanceStatusCode").getAsInt();
        index("users", "userId", users);
        index("accounts", "id", accounts);
        index("locations", "id", locations);
        index("approvals", "transactionId", approvals);
        index("oobAuthentications", "referenceNumber", oobRequests);
        for (JsonObject u : users.values()) {
            tokens.put(str(u, "token"), new String[]{"jwt", str(u, "userId")});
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

    private static KeyStore keyStore() throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE_FILE)) {
            ks.load(in, KEYSTORE_PASSWORD);
        }
        return ks;
    }

    public void stop() {
        try {
            listener.close();
            // the port is free only once the accepting thread has left accept()
            acceptEnded.await();
        } catch (IOException | InterruptedException ignored) {
        }
        pool.shutdownNow();
    }

    // ---- read-outs and settings for runs and tests ----

    /** HTTP status the mobileClient endpoints answer with while in maintenance; 0 ends maintenance. */
    public synchronized void setMaintenanceCode(int code) {
        maintenanceCode = code;
    }

    /** Whether the OAuth token answer carries a new refresh token (the used one then ends); true at start. */
    public synchronized void setNewRefreshTokens(boolean issue) {
        newRefreshTokens = issue;
    }

    /** PENDING, APPROVED or REJECTED; null for an unknown transaction. */
    public synchronized String approvalStatus(String transactionId) {
        return approvals.containsKey(transactionId) ? str(approvals.get(transactionId), "status") : null;
    }

    /** ACCEPTED or REJECTED once the oob notification was answered, else null. */
    public synchronized String oobOutcome(String referenceNumber) {
        return oobOutcomes.get(referenceNumber);
    }

    /** Recorded transfers in order: reference, debitAccountId, creditAccountId, currency, amount, date. */
    public synchronized List<JsonObject> transfers() {
        return new ArrayList<>(transfers.values());
    }

    public synchronized double balance(String accountId) {
        return accounts.get(accountId).get("balance").getAsDouble();
    }

    /** How many logged-in sessions the server holds (a logout ends one). */
    public synchronized int sessions() {
        return (int) sessions.values().stream().filter(s -> s.user != null).count();
    }

    /** The login (handoff/snapshot) token of a user in the data file. */
    public String token(String userId) {
        return str(users.get(userId), "token");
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
        } finally {
            acceptEnded.countDown();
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
            // Reads a request body only by its Content-Length, so a chunked body, which an
            // HTTP/1.1 server has to accept, is left unread here and the request is routed with an
            // empty body.
            String length = req.headers.get("Content-Length");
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
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(resp.code).append(resp.code < 400 ? " OK\r\n" : " Error\r\n");
        for (String[] h : resp.headers) {
            sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
        }
        byte[] body = resp.body == null ? new byte[0] : resp.body.getBytes(StandardCharsets.UTF_8);
        // An empty answer goes without Content-Length (ended by the close): with "Content-Length: 0"
        // the JDK's HttpURLConnection gives a null error stream, on which Volley fails.
        if (resp.body != null) {
            sb.append("Content-Type: application/json;charset=UTF-8\r\nContent-Length: ").append(body.length).append("\r\n");
        }
        // Closes the connection after each answer instead of keeping it alive as HTTP/1.1 does by
        // default, so every request the app makes opens a new socket (and, over HTTPS, a new
        // handshake).
        out.write(sb.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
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
        // KEY_OAUTH_PROVIDER_URL and KEY_OAM_URL may both be the server's root: a form with a
        // grant_type is the OAuth token request, any other POST there the OAM variant of verify.
        if (t.equals("token") || r.body.startsWith("grant_type=")) {
            return oauthToken(r);
        }
        if (t.startsWith("mobileClient/") || (t.isEmpty() && r.method.equals("POST"))) {
            return mobileClient(r);
        }
        switch (t) {
            case "session":
                return r.method.equals("DELETE") ? deleteSession(r) : json(201, status()).cookie(newSession(null));
            case "session/nonce":
                return nonce(r);
            case "me":
                return me(r);
            case "login":
                return login(r);
            case "oic_rest/rest/jwtoamauthentication/tokens/info":
                String jwtUser = user(r.query.get("X-Idaas-Rest-Subject-Value"), "jwt");
                return jwtUser == null ? DENIED : ok(obj("userId", jwtUser));
            case "oic_rest/rest/jwtoamauthentication/authenticate":
                return oamToken(r, "jwt", "USERTOKEN::OAMUT", "oamUser");
            case "pages/home.html":
                String context = "ctx=" + newId();
                appContexts.add(context);
                return json(302, new JsonObject()).header("Location", "/oam/server/obrareq.cgi?" + context);
            case "oic_rest/rest/oamauthentication/access":
                return oamToken(r, "oamUser", "ACCESSTOKEN", "oamAccess");
            case "oam/server/logout":
                return oamLogout(r);
            case "locator":
                return nearby(r);
            case "liveExperience/accessToken":
                return ok(obj("accessToken", issue("lx", "-")));
            default:
        }
        if (seg[0].equals("locator") && seg.length == 3) {
            JsonObject l = locations.get(seg[2]);
            return l != null && str(l, "type").equalsIgnoreCase(seg[1]) ? ok(obj("location", l))
                    : error(404, "DIGX_LOC_0404", "Location not found", "No " + seg[1] + " with id " + seg[2], null);
        }
        if (seg[0].equals("oobauthentication") && seg.length == 5 && seg[2].equals("token")) {
            return oob(seg[1], seg[3], seg[4]);
        }
        Session s = authenticated(r);
        if (s == null) {
            return DENIED;
        }
        if (t.equals("demandDeposit")) {
            return accountsOf(s);
        } else if (t.equals("demandDeposit/debitCards")) {
            return debitCards(s);
        } else if (seg[0].equals("demandDeposit") && seg.length == 3 && seg[2].equals("transactions")) {
            return lastTransactions(s, seg[1], r.query.get("noOfTransactions"));
        } else if (t.equals("payments/pay/network")) {
            return transfer(s, JsonParser.parseString(r.body).getAsJsonObject());
        } else if (t.equals("payments/currentDate")) {
            return ok(obj("currentDate", LocalDateTime.now().toLocalDate().atStartOfDay().format(DATE_TIME)));
        } else if (t.equals("transactions") || t.equals("transactions/count")) {
            return approvals(s, t.equals("transactions"), r.query.get("discriminator"));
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
            // The Play Integrity stand-in's token: base64url of {"nonce": ..., "cloudProjectNumber": ...}.
            JsonObject token;
            try {
                // Reads the token as plain base64url JSON and checks only its nonce and cloud
                // project number, whereas a Play Integrity token is an encrypted, signed verdict
                // whose app and device integrity fields a server would also read.
                String checksum = str(JsonParser.parseString(r.body).getAsJsonObject(), "checksum");
                token = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(checksum), StandardCharsets.UTF_8))
                        .getAsJsonObject();
            } catch (RuntimeException e) {
                return integrityError("The device integrity token could not be read");
            }
            if (!integrityNonces.contains(str(token, "nonce"))) {
                return integrityError("The device integrity token was not issued for this server's request");
            }
            if (!data.get("cloudProjectNumber").getAsString().equals(str(token, "cloudProjectNumber"))) {
                return integrityError("The device integrity token belongs to another cloud project");
            }
        }
        return ok(status());
    }

    private Resp integrityError(String message) {
        return error(400, "DIGX_PLAY_INTEGRITY", "Device verification failed", message, message);
    }

    // ---- sessions, nonces, logins ----

    private Resp deleteSession(Req r) {
        Session s = authenticated(r);
        if (s == null) {
            return DENIED;
        }
        sessions.remove(s.id);
        oamSessions.values().remove(s);
        return ok(status());
    }

    /** Nonces for the cookie's session, or (OAM) for the session of the OAM-Auth access token. */
    private Resp nonce(Req r) {
        Session s = cookieSession(r);
        String oamToken = oamAuth(r);
        if (s == null && user(oamToken, "oamAccess") != null) {
            s = oamSessions.computeIfAbsent(oamToken, k -> newSession(user(k, "oamAccess")));
        }
        if (s == null) {
            return DENIED;
        }
        String count = r.headers.get("x-noncecount");
        JsonArray issued = new JsonArray();
        for (int i = Math.max(1, Math.min(50, count == null ? 1 : Integer.parseInt(count.trim()))); i > 0; i--) {
            String nonce = newId();
            s.nonces.add(nonce);
            issued.add(nonce);
        }
        s.nonceMode = true;
        return ok(status()).header("X-Nonce", obj("nonce", issued).toString()).cookie(s);
    }

    /** Logs the cookie's session in with a Bearer token (login JWT, OAuth access or long-term) or OAM-Auth. */
    private Resp me(Req r) {
        Session s = cookieSession(r);
        if (s == null || (s.nonceMode && !s.nonces.remove(r.headers.get("x-nonce")))) {
            return DENIED;
        }
        String oam = oamAuth(r), user = oam != null ? user(oam, "oamAccess") : user(bearer(r), "jwt", "access", "long");
        if (user == null || (s.user != null && !s.user.equals(user))) {
            return DENIED;
        }
        s.user = user;
        JsonObject u = users.get(user);
        // the secret key cookie comes in a Set-Cookie header of its own, before the session's
        return ok(obj("userProfile", obj("userId", u.get("userId"), "firstName", u.get("firstName"),
                "lastName", u.get("lastName"), "partyId", u.get("partyId"), "homeEntity", u.get("homeEntity"))))
                .header("Set-Cookie", "secretKey=" + newId() + "; Path=/; HttpOnly").cookie(s);
    }

    /** Exchanges a login token for a long-term one in a new session (no nonces). */
    private Resp login(Req r) {
        String user = user(str(JsonParser.parseString(r.body).getAsJsonObject(), "token"), "jwt", "long");
        if (user == null) {
            return DENIED;
        }
        Session s = newSession(user);
        s.token = issue("long", user);
        return ok(obj("token", s.token)).cookie(s);
    }

    private Resp oauthToken(Req r) {
        Map<String, String> form = new HashMap<>();
        parseForm(r.body, form);
        String refresh = form.get("refresh_token"), user = user(refresh, "jwt", "refresh");
        if (!"refresh_token".equals(form.get("grant_type")) || user == null) {
            return json(401, obj("error", "invalid_grant"));
        }
        if (!newRefreshTokens) {
            // Issued tokens never expire in this stub: expires_in is a fixed 3600, and user()
            // looks a token up without any age check, so access, long-term, OAM and login tokens
            // stay valid until they are removed or the server stops.
            return ok(obj("access_token", issue("access", user), "token_type", "Bearer", "expires_in", 3600));
        }
        if (tokens.get(refresh)[0].equals("refresh")) {
            tokens.remove(refresh);
        }
        return ok(obj("access_token", issue("access", user), "refresh_token", issue("refresh", user),
                "token_type", "Bearer", "expires_in", 3600));
    }

    /** OAM token exchange: a subject token of one kind for a new token of another. */
    private Resp oamToken(Req r, String subjectKind, String newType, String newKind) {
        JsonObject b = JsonParser.parseString(r.body).getAsJsonObject();
        String user = user(str(b, "X-Idaas-Rest-Subject-Value"), subjectKind);
        boolean context = !newKind.equals("oamAccess") || appContexts.remove(str(b, "X-Idaas-Rest-Application-Context"));
        if (user == null || !context || !newType.equals(str(b, "X-Idaas-Rest-New-Token-Type-To-Create"))) {
            return DENIED;
        }
        return ok(obj("X-Idaas-Rest-Token-Value", issue(newKind, user)));
    }

    private Resp oamLogout(Req r) {
        String token = oamAuth(r);
        if (user(token, "oamAccess") == null) {
            return DENIED;
        }
        tokens.remove(token);
        Session s = oamSessions.remove(token);
        if (s != null) {
            sessions.remove(s.id);
        }
        return ok(status());
    }

    /** The cookie's logged-in session, given an unused nonce of its own (or, for a session that
     *  never took nonces, the long-term token it got at login). */
    private Session authenticated(Req r) {
        Session s = cookieSession(r);
        if (s == null || s.user == null) {
            return null;
        }
        return (s.nonceMode ? s.nonces.remove(r.headers.get("x-nonce")) : s.token != null && s.token.equals(bearer(r))) ? s : null;
    }

    private Session cookieSession(Req r) {
        Matcher m = SESSION_COOKIE.matcher(r.headers.getOrDefault("Cookie", ""));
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
        String a = r.headers.get("Authorization");
        return a != null && a.startsWith("Bearer ") ? a.substring(7).trim() : null;
    }

    private static String oamAuth(Req r) {
        String a = r.headers.get("Authorization");
        return a != null && a.startsWith("OAM-Auth") ? a.substring(8).trim() : null;
    }

    // ---- accounts, cards, transactions, transfers ----

    private Resp accountsOf(Session s) {
        JsonArray list = new JsonArray();
        for (JsonObject a : accounts.values()) {
            if (str(a, "owner").equals(s.user)) {
                list.add(obj("id", id(str(a, "id"), 8), "displayName", a.get("name"), "currencyCode", a.get("currency"),
                        "currentBalance", obj("currency", a.get("currency"), "amount", a.get("balance")),
                        "defaultAccount", String.valueOf(a.get("default").getAsBoolean())));
            }
        }
        return ok(obj("accounts", list));
    }

    private Resp debitCards(Session s) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("debitCards")) {
            JsonObject card = e.getAsJsonObject(), account = owned(s, str(card, "accountId"));
            if (account != null) {
                String no = str(card, "cardNo");
                list.add(obj("cardNo", obj("value", card.get("id"), "displayValue", "xxxxxxxxxxxx" + no.substring(no.length() - 4)),
                        "accountId", id(str(card, "accountId"), 8), "currencyCode", account.get("currency")));
            }
        }
        return ok(obj("debitCardDetails", list));
    }

    private Resp lastTransactions(Session s, String accountId, String count) {
        JsonObject account = owned(s, accountId);
        if (account == null) {
            return unknownAccount(accountId);
        }
        List<JsonObject> all = new ArrayList<>();
        transactionsOf(accountId).forEach(e -> all.add(e.getAsJsonObject()));
        all.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        JsonArray items = new JsonArray();
        for (JsonObject t : all.subList(0, Math.min(all.size(), count == null ? 10 : Integer.parseInt(count)))) {
            items.add(obj("transactionDate", t.get("date"), "description", t.get("description"), "transactionType", t.get("type"),
                    "amountInAccountCurrency", obj("currency", account.get("currency"), "amount", t.get("amount"))));
        }
        return ok(obj("items", items));
    }

    /** Own-account transfer: debitAccountId and creditAccountId (ids or {"value": id}), amount {currency, amount}. */
    private Resp transfer(Session s, JsonObject b) {
        String from = idValue(b.get("debitAccountId")), to = idValue(b.get("creditAccountId"));
        JsonObject debit = owned(s, from), credit = owned(s, to), amount = b.getAsJsonObject("amount");
        if (debit == null || credit == null) {
            return unknownAccount(debit == null ? from : to);
        }
        String currency = str(amount, "currency");
        double value = amount.get("amount").getAsDouble();
        String problem = from.equals(to) ? "The debit and credit accounts must differ"
                : value <= 0 ? "The amount must be greater than zero"
                : !str(debit, "currency").equals(currency) || !str(credit, "currency").equals(currency)
                ? "The amount's currency must be the accounts' currency"
                : debit.get("balance").getAsDouble() < value ? "Insufficient balance in account " + from : null;
        if (problem != null) {
            return error(400, "DIGX_PY_0001", "Transfer rejected", problem, problem);
        }
        String ref = String.format("OAT%06d", transfers.size() + 1), now = LocalDateTime.now().format(DATE_TIME);
        post(debit, -value, "D", "Transfer to " + to, now);
        post(credit, value, "C", "Transfer from " + from, now);
        transfers.put(ref, obj("reference", ref, "debitAccountId", from, "creditAccountId", to,
                "currency", currency, "amount", value, "date", now));
        return ok(obj("status", obj("result", "SUCCESSFUL", "referenceNumber", ref, "externalReferenceNumber", ref)));
    }

    private void post(JsonObject account, double delta, String type, String description, String date) {
        account.addProperty("balance", Math.round((account.get("balance").getAsDouble() + delta) * 100) / 100.0);
        transactionsOf(str(account, "id")).add(obj("date", date, "description", description, "amount", Math.abs(delta), "type", type));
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
        return a != null && str(a, "owner").equals(s.user) ? a : null;
    }

    private Resp unknownAccount(String accountId) {
        return error(404, "DIGX_DDA_0404", "Account not found", "Account " + accountId + " is not held by this user", null);
    }

    // ---- approvals ----

    /** The user's pending approvals (of one discriminator, if given), or their count per type. */
    private Resp approvals(Session s, boolean list, String discriminator) {
        JsonArray items = new JsonArray();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject a : approvals.values()) {
            if (str(a, "approver").equals(s.user) && str(a, "status").equals("PENDING")) {
                counts.merge(str(a, "discriminator"), 1, Integer::sum);
                if (discriminator == null || discriminator.equals(str(a, "discriminator"))) {
                    items.add(a);
                }
            }
        }
        if (list) {
            return ok(obj("items", items));
        }
        JsonArray countList = new JsonArray();
        counts.forEach((type, n) -> countList.add(obj("transactionType", type, "count", n)));
        return ok(obj("countDTOList", countList));
    }

    private Resp decide(Session s, String transactionId, String outcome) {
        JsonObject a = approvals.get(transactionId);
        if (a == null || !str(a, "approver").equals(s.user)) {
            return error(404, "DIGX_APPROVAL_0404", "Transaction not found",
                    "Transaction " + transactionId + " is not awaiting this user's approval", null);
        }
        if (!str(a, "status").equals("PENDING")) {
            String message = "Transaction " + transactionId + " is already " + str(a, "status");
            return error(400, "DIGX_APPROVAL_0400", "Already processed", message, message);
        }
        a.addProperty("status", outcome);
        JsonArray items = new JsonArray();
        items.add(a);
        return ok(obj("status", obj("result", "SUCCESSFUL"), "items", items));
    }

    // ---- locator ----

    /** ATMs and branches within radius km of latitude/longitude, nearest first. */
    private Resp nearby(Req r) {
        double lat = Double.parseDouble(r.query.get("latitude")), lon = Double.parseDouble(r.query.get("longitude"));
        double radius = Double.parseDouble(r.query.get("radius"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject l : locations.values()) {
            double lat2 = l.get("latitude").getAsDouble(), dLat = Math.toRadians(lat2 - lat);
            double dLon = Math.toRadians(l.get("longitude").getAsDouble() - lon);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
            double km = 2 * 6371.0 * Math.asin(Math.sqrt(h));
            if (km <= radius) {
                JsonObject o = l.deepCopy();
                o.addProperty("distance", Math.round(km * 100) / 100.0);
                found.add(o);
            }
        }
        found.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return ok(obj("locations", list));
    }

    // ---- out-of-band authentication answers ----

    private Resp oob(String ref, String token, String action) {
        JsonObject request = oobRequests.get(ref);
        if (request == null || !str(request, "token").equals(token) || !action.matches("accept|reject")) {
            return error(404, "DIGX_OOB_0404", "Not found", "No authentication request " + ref + " with this token", null);
        }
        if (oobOutcomes.containsKey(ref)) {
            String message = "Authentication request " + ref + " was already answered";
            return error(400, "DIGX_OOB_0400", "Already answered", message, message);
        }
        oobOutcomes.put(ref, action.equals("accept") ? "ACCEPTED" : "REJECTED");
        return ok(obj("status", obj("result", "SUCCESSFUL"), "outcome", oobOutcomes.get(ref)));
    }

    // ---- JSON helpers ----

    private String newId() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private void index(String array, String key, Map<String, JsonObject> into) {
        data.getAsJsonArray(array).forEach(e -> into.put(str(e.getAsJsonObject(), key), e.getAsJsonObject()));
    }

    /** A JSON object from key, value pairs (values: JsonElement, Number, or anything as text). */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonObject id(String value, int masked) {
        return obj("value", value, "displayValue", "x".repeat(masked) + value.substring(Math.max(0, value.length() - 4)));
    }

    private static String idValue(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonObject() ? str(e.getAsJsonObject(), "value") : e.getAsString();
    }

    private static String str(JsonObject o, String key) {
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
        JsonArray validation = new JsonArray();
        if (validationMessage != null) {
            validation.add(obj("errorMessage", validationMessage));
        }
        return json(code, obj("message", obj("code", errorCode, "title", title, "detail", detail, "validationError", validation)));
    }
}
