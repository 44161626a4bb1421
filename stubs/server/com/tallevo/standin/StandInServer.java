/*
 * StandInServer: a stand-in for the brokerage's REST API (api.tradier.com/v1/...) and the
 * market-data hosts (api.iextrading.com, cloud.iexapis.com), for running the app under
 * Robolectric. It serves HTTPS from a PKCS12 key store (alias "stand-in") whose certificate
 * names those hosts, answers from the state loaded from stubs/server/stand-in-data.json and
 * keeps whatever the app changes (orders, positions, cash, watch lists, tokens) in memory for
 * the run.
 *
 * Test code starts it with StandInServer.start(keyStorePath, password) and points the hosts at
 * 127.0.0.1; the server routes by path, whatever the Host header says:
 *   /v1/oauth/...                      sign-in (no token)
 *   /v1/discover                       the discover screen's data (no token)
 *   /v1/stock/{S}/...                  cloud.iexapis.com (no token)
 *   /1.0/stock/market/crypto           api.iextrading.com (no token)
 *   every other /v1/...                api.tradier.com, with "Authorization: Bearer <issued token>"
 *
 * Nothing here is a canned answer: quotes, charts, history, option chains and greeks are
 * computed from each security's last/prevclose/open (deterministically, so the same request
 * gives the same numbers), and balances from cash and positions at those prices.
 */
package com.tallevo.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Requests run on pool threads. Sign-in and token checks use synchronized sets. Every handler that
 * reads or changes the loaded data, the indexes, the bar cache or the id counters runs inside
 * synchronized (lock), so one such request at a time sees and changes the state.
 */
public class StandInServer {

    /**
     * When relative, this path is resolved against the working directory, as FileInputStream does.
     */
    public static final String DEFAULT_DATA_PATH = "stubs/server/stand-in-data.json";
    /**
     * The default HTTPS port, so URLs that name no port reach this server unchanged once their
     * hosts point here.
     */
    public static final int DEFAULT_PORT = 443;

    /**
     * The 62 letters and digits that randomToken draws from, each with equal chance.
     */
    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final ZoneId NEW_YORK = ZoneId.of("America/New_York");
    private static final ZoneId UTC = ZoneId.of("UTC");
    private static final LocalTime SESSION_OPEN = LocalTime.of(9, 30);
    private static final LocalTime SESSION_CLOSE = LocalTime.of(16, 0);
    /**
     * 09:30 to 16:00 is six and a half hours, or 390 minutes; minute paths hold one price per
     * minute plus the opening one.
     */
    private static final int SESSION_MINUTES = 390;
    /**
     * Daily fractions of price. impliedVolatility multiplies them by the square root of 252, so
     * 0.017 gives about 0.27 a year and 0.01 about 0.16.
     */
    private static final double STOCK_DAILY_VOLATILITY = 0.017;
    private static final double FUND_DAILY_VOLATILITY = 0.01;
    private static final double DAILY_DRIFT = 0.0003;               // about 8% a year: the past lies lower
    /**
     * Each day back keeps 98% of the log distance from the trend line, so a gap halves in about 34
     * weekdays.
     */
    private static final double MEAN_REVERSION = 0.02;
    /**
     * A year of 365 days with leap days ignored; yearsTo divides the seconds to expiry by it.
     */
    private static final double YEAR_SECONDS = 365.0 * 24 * 3600;
    /**
     * A root of one to six capitals, the expiration as yyMMdd, C or P, then the strike in
     * thousandths padded to eight digits. XYZ, a date, C and 00250000 is a call at 250.0.
     */
    private static final Pattern OCC = Pattern.compile("^([A-Z]{1,6})(\\d{6})([CP])(\\d{8})$");
    /**
     * The Z is literal, so every caller passes a time that is already in UTC.
     */
    private static final DateTimeFormatter MILLIS_Z = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * No zone is printed; bar and greeks times are New York local times.
     */
    private static final DateTimeFormatter BAR_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Parses the OCC date and, in optionSymbol, formats it back; two-digit years are read in the
     * 2000s.
     */
    private static final DateTimeFormatter YYMMDD = DateTimeFormatter.ofPattern("yyMMdd");
    private static final DateTimeFormatter OPTION_DATE = DateTimeFormatter.ofPattern("MMM dd yyyy", Locale.US);
    /**
     * Used in trade history descriptions as month/day/two-digit year.
     */
    private static final DateTimeFormatter OPTION_DATE_SHORT = DateTimeFormatter.ofPattern("MM/dd/yy", Locale.US);

    private final HttpsServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    /**
     * HTML escaping is off, so characters such as < and = go out as written.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Only tokens, codes and watch-list public ids use this generator; prices and sizes come from
     * seeded generators so that they repeat.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * Guards the JsonObjects, the two indexes, pastBars and the id counters.
     */
    private final Object lock = new Object();

    // Sign-in state: codes are good once; tokens are good for the run.
    private final Set<String> authorizationCodes = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Synchronized sets, because oauth requests and token checks run outside lock, on several pool
     * threads at once.
     */
    private final Set<String> accessTokens = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> refreshTokens = Collections.synchronizedSet(new HashSet<String>());

    // Indexes into the data (the JsonObjects themselves are the live state).
    private final Map<String, JsonObject> securities = new LinkedHashMap<String, JsonObject>();
    /**
     * Keyed by account_number exactly as the data writes it, unlike securities, which are keyed in
     * upper case.
     */
    private final Map<String, JsonObject> accounts = new LinkedHashMap<String, JsonObject>();
    /**
     * indexData sets this to one past the highest stored order id, but never below 100001; each
     * placed order takes the next value.
     */
    private long nextOrderId = 1;
    /**
     * One past the highest position id seen; applyFill gives new positions their ids from here.
     */
    private long nextPositionId = 1;

    /** Past daily bars per symbol and session day (newest first); today's bar is never cached. */
    private final Map<String, List<DayBar>> pastBars = new HashMap<String, List<DayBar>>();

    // ------------------------------------------------------------------ start / stop

    public static StandInServer start(String keyStorePath, String password) throws Exception {
        // Uses port 443 and the default data file path.
        return start(keyStorePath, password, DEFAULT_PORT, DEFAULT_DATA_PATH);
    }

    /**
     * The whole data file is parsed before the socket is bound, so a missing or malformed file
     * fails here and no server is left running. The top-level value must be a JSON object, or
     * getAsJsonObject throws.
     */
    public static StandInServer start(String keyStorePath, String password, int port, String dataPath)
            throws Exception {
        JsonObject data;
        try (Reader reader = new InputStreamReader(new FileInputStream(dataPath), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        return new StandInServer(sslContext(keyStorePath, password), port, data);
    }

    /** Arguments (all optional): key store, password, port, data file. */
    public static void main(String[] args) {
        // Missing arguments fall back to a key store under target and the built-in password, then
        // to the default port and data path.
        String keyStore = args.length > 0 ? args[0] : "target/stand-in.p12";
        String password = args.length > 1 ? args[1] : "stand-in";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : DEFAULT_PORT;
        String dataPath = args.length > 3 ? args[3] : DEFAULT_DATA_PATH;
        try {
            StandInServer s = start(keyStore, password, port, dataPath);
            System.out.println("Stand-in server on https://127.0.0.1:" + port + "/");
            // Printed so that a client outside the app can call token-protected paths at once,
            // without going through the oauth steps.
            System.out.println("access token:  " + s.issueAccessToken());
            System.out.println("refresh token: " + s.issueRefreshToken());
            // Blocks the main thread for good; the process keeps serving until it is killed.
            Thread.currentThread().join();
        } catch (Exception e) {
            e.printStackTrace();
            // Any start-up failure prints its stack trace and ends the process with status 1.
            System.exit(1);
        }
    }

    /**
     * Robolectric installs Conscrypt as the first security provider, and a JDK-TLS server set up
     * after that breaks TLS for the whole JVM; so when Conscrypt is there the server uses it too.
     */
    private static SSLContext sslContext(String keyStorePath, String password) throws Exception {
        char[] pass = password.toCharArray();
        // The key entry must be protected by the same password as the store, because both the load
        // and the key manager use pass.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt)
                : SSLContext.getInstance("TLS");
        // Null trust managers and a null random source select the platform defaults; only the key
        // managers carry the server's certificate.
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private StandInServer(SSLContext context, int port, JsonObject data) throws IOException {
        this.data = data;
        // Indexing runs before the server starts, so no request can see empty indexes or missing
        // arrays.
        indexData();
        // the address the JVM's hosts file maps the app's hosts to (several runs can share a machine)
        String address = System.getProperty("standin.address", "127.0.0.1");
        // The server keeps a backlog of up to 50 pending connections.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        // There is one context at the root: every path reaches serve, and route does all the
        // dispatching.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        // A cached pool runs exchanges in parallel, which is why the handlers that touch state
        // take lock.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Stops at once without waiting for exchanges in flight, then interrupts the pool's threads.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** A new access token the server will accept, as if the app had signed in. */
    public String issueAccessToken() {
        // The token stays valid until the process ends: nothing ever removes an access token,
        // whatever expires_in says.
        String token = randomToken(28);
        accessTokens.add(token);
        return token;
    }

    /** A new refresh token the server will accept at /v1/oauth/accesstoken. */
    public String issueRefreshToken() {
        // A refresh token stays valid after use, because accessToken only checks that the set
        // contains it.
        String token = randomToken(32);
        refreshTokens.add(token);
        return token;
    }

    private String randomToken(int length) {
        StringBuilder b = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            b.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
        }
        return b.toString();
    }

    /** Builds the indexes and fills in what the state needs (ids, empty lists). */
    private void indexData() {
        // Symbols are stored in upper case and security() upper-cases every lookup, so symbol
        // matching ignores case.
        for (JsonElement e : array(data, "securities")) {
            JsonObject s = e.getAsJsonObject();
            securities.put(str(s, "symbol").toUpperCase(Locale.US), s);
        }
        long maxOrderId = 0;
        for (JsonElement e : array(data, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            accounts.put(str(a, "account_number"), a);
            // storedArray puts an empty array in place of a missing list, so later adds land in
            // the live data.
            for (String key : new String[] {"positions", "orders", "gainloss", "history"}) {
                storedArray(a, key);
            }
            for (JsonElement o : array(a, "orders")) {
                // Each stored order needs a numeric id. Without one, get returns null and start-up
                // fails.
                maxOrderId = Math.max(maxOrderId, o.getAsJsonObject().get("id").getAsLong());
            }
        }
        for (JsonObject a : accounts.values()) {
            for (JsonElement p : array(a, "positions")) {
                JsonObject position = p.getAsJsonObject();
                // A position without an id gets the running counter, which then moves past both
                // assigned and given ids. For ids [5, none, 3], the second position gets 6 and the
                // counter ends at 7.
                if (!position.has("id")) {
                    position.addProperty("id", nextPositionId);
                }
                nextPositionId = Math.max(nextPositionId, position.get("id").getAsLong() + 1);
            }
        }
        // With no stored orders, or only ids below 100000, new orders start at 100001; with a
        // highest id of 200000 they start at 200001.
        nextOrderId = Math.max(maxOrderId + 1, 100001);
        storedArray(data, "watchlists");
        // Each watch list gets a stored symbols array for addSymbols to extend.
        for (JsonElement w : array(data, "watchlists")) {
            storedArray(w.getAsJsonObject(), "symbols");
        }
    }

    // ------------------------------------------------------------------ requests and answers

    /** One request as the handlers see it: method, path, query and form parameters merged. */
    private static final class Request {
        /**
         * Stored in upper case, so route compares the method against GET, POST, PUT and DELETE.
         */
        String method;
        String path;
        String[] parts;                                       // path split on '/', no empty parts
        /**
         * Query values go in first and form-body values after, so a key sent in both places keeps
         * the body's value.
         */
        Map<String, String> params = new LinkedHashMap<String, String>();
        HttpExchange exchange;

        String param(String name) {
            return params.get(name);
        }

        /**
         * An empty value counts as missing: symbol= yields the default, whereas param(name)
         * returns the empty string.
         */
        String param(String name, String otherwise) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? otherwise : v;
        }

        String header(String name) {
            // The first value of the header, or null when the header is absent.
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** An answer: status, content type and body. */
    private static final class Answer {
        final int status;
        final String contentType;
        final String body;
        /**
         * Only the authorize redirect sets this; serve adds a Location header whenever it is
         * non-null.
         */
        final String location;

        Answer(int status, String contentType, String body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }
    }

    private Answer json(int status, JsonElement body) {
        return new Answer(status, "application/json", gson.toJson(body), null);
    }

    private Answer json(JsonElement body) {
        return json(200, body);
    }

    /** {key: value}, the usual wrapping of an answer. */
    private Answer json(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return json(o);
    }

    /**
     * Plain-text answers are used for 404, 401 and 500 rather than the JSON error shape.
     */
    private static Answer text(int status, String body) {
        return new Answer(status, "text/plain; charset=utf-8", body, null);
    }

    /** The brokerage's error shape, {"errors":{"error":["…"]}}. */
    private Answer errors(int status, List<String> messages) {
        JsonArray list = new JsonArray();
        for (String m : messages) {
            list.add(m);
        }
        JsonObject inner = new JsonObject();
        inner.add("error", list);
        JsonObject o = new JsonObject();
        o.add("errors", inner);
        return json(status, o);
    }

    private Answer error(int status, String message) {
        return errors(status, Collections.singletonList(message));
    }

    private Answer notFound(Request r) {
        return text(404, "Not found: " + r.method + " " + r.path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Request r = new Request();
            r.exchange = exchange;
            r.method = exchange.getRequestMethod().toUpperCase(Locale.US);
            // The raw path keeps percent escapes, and each segment is decoded after splitting, so
            // an escaped slash stays inside one part: /v1/watchlists/a%2Fb gives the parts v1,
            // watchlists and a/b.
            r.path = exchange.getRequestURI().getRawPath();
            List<String> parts = new ArrayList<String>();
            for (String p : r.path.split("/")) {
                if (!p.isEmpty()) {
                    parts.add(decode(p));
                }
            }
            r.parts = parts.toArray(new String[0]);
            // The query is parsed first, then the body, which is always read as a URL-encoded form
            // whatever the Content-Type says.
            parseForm(exchange.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(exchange.getRequestBody());
            if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            }
            answer = route(r);
        } catch (Exception e) {
            e.printStackTrace();
            answer = text(500, "Stand-in server error: " + e);
        }
        try {
            byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
            if (answer.location != null) {
                exchange.getResponseHeaders().set("Location", answer.location);
            }
            // A length of -1 tells HttpExchange there is no body. HEAD requests and empty answers,
            // such as the 302, take that path.
            boolean noBody = bytes.length == 0 || exchange.getRequestMethod().equalsIgnoreCase("HEAD");
            exchange.sendResponseHeaders(answer.status, noBody ? -1 : bytes.length);
            if (!noBody) {
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        } finally {
            // Closing in finally releases the exchange even when writing the headers or the body
            // throws.
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream and, with a non-empty buffer, never returns 0,
        // so the loop ends only there.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        // A pair without = gets an empty value, blank pairs are skipped, and a later duplicate key
        // overwrites the earlier one: a=1&a=2&b gives a=2 and an empty b.
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(key, value);
        }
    }

    private static String decode(String s) {
        try {
            // URLDecoder also turns + into a space. A malformed escape such as %zz throws
            // IllegalArgumentException, and the text is then used undecoded.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ routing

    private Answer route(Request r) {
        // The order of the checks matters. The crypto path lives under 1.0 and would fail the v1
        // test. The market-data, oauth and discover paths must be answered before the token check,
        // because the app calls them with no token.
        String[] p = r.parts;
        // api.iextrading.com
        if (p.length == 4 && p[0].equals("1.0") && p[1].equals("stock") && p[2].equals("market")
                && p[3].equals("crypto")) {
            // Crypto quotes read the market clock and the data, so they take the same lock as the
            // other handlers.
            synchronized (lock) {
                return crypto();
            }
        }
        if (p.length < 2 || !p[0].equals("v1")) {
            return notFound(r);
        }
        // cloud.iexapis.com: /v1/stock/{S}/batch, /v1/stock/{S}/splits[/range]
        if (p[1].equals("stock")) {
            synchronized (lock) {
                return iex(r);
            }
        }
        // api.tradier.com
        if (p[1].equals("oauth") && p.length == 3) {
            // Authorize and accesstoken run without lock; the token state they change lives in the
            // synchronized sets.
            if (p[2].equals("authorize") && r.method.equals("GET")) {
                return authorize(r);
            }
            if (p[2].equals("accesstoken") && r.method.equals("POST")) {
                return accessToken(r);
            }
            return notFound(r);
        }
        // Discover must be exactly /v1/discover with GET; any other form falls through to the
        // token check.
        if (p.length == 2 && p[1].equals("discover") && r.method.equals("GET")) {
            synchronized (lock) {
                return discover();
            }
        }
        if (!hasAccessToken(r)) {
            // Answered in plain text, not the JSON error shape, for any brokerage path called
            // without a known bearer token.
            return text(401, "Invalid Access Token");
        }
        synchronized (lock) {
            if (p[1].equals("markets")) {
                return markets(r);
            }
            if (p[1].equals("user")) {
                return user(r);
            }
            // Account routes need at least /v1/accounts/{acct}/{what}; shorter paths fall through
            // to 404.
            if (p[1].equals("accounts") && p.length >= 4) {
                return account(r);
            }
            if (p[1].equals("watchlists")) {
                return watchlists(r);
            }
        }
        // Also reached for unknown second segments, once the lock has been released.
        return notFound(r);
    }

    // ------------------------------------------------------------------ sign-in

    private boolean hasAccessToken(Request r) {
        String auth = r.header("Authorization");
        // The prefix match ignores case, so bearer and BEARER both pass; the token after the
        // prefix is trimmed before the lookup.
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return false;
        }
        return accessTokens.contains(auth.substring(7).trim());
    }

    /** GET /v1/oauth/authorize: the user "approves" at once; back to the app with a code. */
    private Answer authorize(Request r) {
        // redirect_uri and the code go out unencoded; only state is URL-encoded.
        String redirect = r.param("redirect_uri", "tradehawk://authentication");
        String code = randomToken(8);
        authorizationCodes.add(code);
        String location = redirect + (redirect.indexOf('?') < 0 ? "?" : "&") + "code=" + code;
        String state = r.param("state");
        if (state != null) {
            location += "&state=" + encode(state);
        }
        // The body is empty, so serve sends the 302 with no content.
        return new Answer(302, "text/plain; charset=utf-8", "", location);
    }

    /** POST /v1/oauth/accesstoken: an authorization code or a refresh token for new tokens. */
    private Answer accessToken(Request r) {
        // The expected client header is Basic followed by the Base64 of
        // consumer_key:consumer_secret from the data; it is compared with the received header
        // after trimming.
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (str(data, "consumer_key") + ":" + str(data, "consumer_secret")).getBytes(StandardCharsets.UTF_8));
        String auth = r.header("Authorization");
        boolean clientOk = auth != null && auth.trim().equals(expected);
        String grant = r.param("grant_type");
        boolean granted = false;
        if (clientOk && "authorization_code".equals(grant)) {
            // remove returns true only when the code was in the set, so one call both checks the
            // code and makes it good only once.
            granted = r.param("code") != null && authorizationCodes.remove(r.param("code"));
        } else if (clientOk && "refresh_token".equals(grant)) {
            granted = r.param("refresh_token") != null && refreshTokens.contains(r.param("refresh_token"));
        }
        // A wrong client header, an unknown grant_type, or an unknown, used or missing code or
        // token all give the same 401 invalid_grant answer.
        if (!granted) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            return json(401, error);
        }
        JsonObject o = new JsonObject();
        o.addProperty("access_token", issueAccessToken());
        o.addProperty("refresh_token", issueRefreshToken());
        // A fixed lifetime for the app to read; the server itself never expires tokens.
        o.addProperty("expires_in", 86399);
        o.addProperty("issued_at", MILLIS_Z.format(ZonedDateTime.now(UTC)));
        o.addProperty("scope", "read write market trade stream");
        o.addProperty("status", "approved");
        return json(o);
    }

    // ------------------------------------------------------------------ market clock

    private ZonedDateTime nowNy() {
        // All clock logic works in New York time, whatever the JVM's default zone is.
        return ZonedDateTime.now(NEW_YORK);
    }

    /** open | closed | premarket | postmarket, from the data or ("auto") the New York clock. */
    private String marketState() {
        // The data can pin the state. Any value other than auto, known or not, is returned as
        // written.
        String s = str(data, "market_state");
        if (s == null || s.equals("auto")) {
            return clockState(nowNy());
        }
        return s;
    }

    private static String clockState(ZonedDateTime now) {
        // Only weekends are closed days. No holiday calendar is kept, so every weekday has a
        // session.
        if (!isWeekday(now.toLocalDate())) {
            return "closed";
        }
        LocalTime t = now.toLocalTime();
        // Before 04:00 the market is closed, then premarket until 09:30, open until 16:00,
        // postmarket until 20:00 and closed after that. Each boundary belongs to the later state,
        // so 16:00 itself is postmarket.
        if (t.isBefore(LocalTime.of(4, 0))) {
            return "closed";
        }
        if (t.isBefore(SESSION_OPEN)) {
            return "premarket";
        }
        if (t.isBefore(SESSION_CLOSE)) {
            return "open";
        }
        if (t.isBefore(LocalTime.of(20, 0))) {
            return "postmarket";
        }
        return "closed";
    }

    private static boolean isWeekday(LocalDate d) {
        return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    private static LocalDate previousWeekday(LocalDate d) {
        // From a Monday this steps back three days to the Friday; from a Sunday, two days.
        LocalDate p = d.minusDays(1);
        while (!isWeekday(p)) {
            p = p.minusDays(1);
        }
        return p;
    }

    /** The trading day the current quotes belong to: the day whose close is `last`. */
    private LocalDate sessionDay() {
        // Weekends map to the Friday before. On weekdays, open and postmarket map to today, closed
        // from 16:00 on maps to today, and premarket or closed before 16:00 maps to the previous
        // weekday. By the clock's states, Tuesday 08:00 gives Monday and Tuesday 21:00 gives
        // Tuesday.
        ZonedDateTime now = nowNy();
        LocalDate today = now.toLocalDate();
        if (!isWeekday(today)) {
            return previousWeekday(today);
        }
        String state = marketState();
        if (state.equals("open") || state.equals("postmarket")) {
            return today;
        }
        if (state.equals("closed") && !now.toLocalTime().isBefore(SESSION_CLOSE)) {
            return today;
        }
        return previousWeekday(today);
    }

    /** Minutes of the session day's regular session so far (a whole session unless it is open now). */
    private int elapsedMinutes() {
        // Any state other than open counts the session as complete, so after-hours quotes use the
        // full 390-minute path ending at last.
        if (!"open".equals(marketState())) {
            return SESSION_MINUTES;
        }
        ZonedDateTime now = nowNy();
        LocalDate day = sessionDay();
        if (!now.toLocalDate().equals(day)) {
            return SESSION_MINUTES;
        }
        // Whole minutes since 09:30: at 10:15 this is 45, and the minute path then ends at index
        // 45. A value of 0, during the first minute, also falls back to the full session.
        long m = Duration.between(day.atTime(SESSION_OPEN).atZone(NEW_YORK), now).toMinutes();
        if (m < 1 || m > SESSION_MINUTES) {
            return SESSION_MINUTES;                     // "open" by the data, outside the real hours
        }
        return (int) m;
    }

    /** The moment the current quotes stand for. */
    private Instant quoteInstant() {
        // 09:30 plus the elapsed minutes: 10:15 while the market is open at that time, or 16:00 of
        // the session day in every other case.
        return sessionDay().atTime(SESSION_OPEN).plusMinutes(elapsedMinutes()).atZone(NEW_YORK).toInstant();
    }

    private Answer clock() {
        // next_change and next_state depend only on the state, so closed always points to 04:00
        // and premarket, even on a Friday night or a weekend.
        ZonedDateTime now = nowNy();
        String state = marketState();
        String nextChange;
        String nextState;
        if (state.equals("premarket")) {
            nextChange = "09:30";
            nextState = "open";
        } else if (state.equals("open")) {
            nextChange = "16:00";
            nextState = "postmarket";
        } else if (state.equals("postmarket")) {
            nextChange = "20:00";
            nextState = "closed";
        } else {
            nextChange = "04:00";
            nextState = "premarket";
        }
        JsonObject c = new JsonObject();
        c.addProperty("date", now.toLocalDate().toString());
        // Only an open market gets the session hours appended to its description.
        c.addProperty("description", "Market is " + state + (state.equals("open") ? " from 09:30 to 16:00" : ""));
        c.addProperty("state", state);
        c.addProperty("timestamp", now.toEpochSecond());
        c.addProperty("next_change", nextChange);
        c.addProperty("next_state", nextState);
        return json("clock", c);
    }

    // ------------------------------------------------------------------ price model

    /** One day's bar. */
    private static final class DayBar {
        /**
         * A plain holder that buildPastBars, todayBar, optionDayBar and aggregate fill in.
         */
        LocalDate date;
        double open;
        double high;
        double low;
        double close;
        long volume;
    }

    /** An option contract named by an OCC symbol, e.g. AAPL270115C00250000. */
    private static final class Contract {
        /**
         * symbol is upper-cased. root is the symbol's leading letters, which may be a weekly root,
         * while underlying is the security that root maps to through the data's options settings.
         */
        String symbol;
        String root;
        String underlying;
        LocalDate expiration;
        boolean call;
        double strike;
    }

    private static long seed(String key) {
        // Hashes the key's characters into a 64-bit value and mixes its bits, so the same key
        // gives the same seed on every run and machine.
        long h = 0xcbf29ce484222325L;
        for (int i = 0; i < key.length(); i++) {
            h ^= key.charAt(i);
            h *= 0x100000001b3L;
        }
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        return h;
    }

    private static Random rng(String key) {
        // A fresh generator per key, so results never depend on which requests came before.
        // java.util.Random fixes its algorithm for a given seed, so a key always yields the same
        // sequence.
        return new Random(seed(key));
    }

    private static double gauss(String key) {
        // The first normal draw of the key's sequence.
        return rng(key).nextGaussian();
    }

    private static double uniform(String key) {
        // The first uniform draw, in [0, 1), of the key's sequence.
        return rng(key).nextDouble();
    }

    private JsonObject security(String symbol) {
        // Ignores case; a null or unknown symbol gives null.
        return symbol == null ? null : securities.get(symbol.toUpperCase(Locale.US));
    }

    /** The data's "volatility" (daily), else a default by type. */
    private static double dailyVolatility(JsonObject sec) {
        String type = str(sec, "type");
        // etf and index default to the lower fund volatility, while stocks and securities without
        // a type get the stock value; a volatility in the data overrides both.
        boolean fund = "etf".equals(type) || "index".equals(type);
        return num(sec, "volatility", fund ? FUND_DAILY_VOLATILITY : STOCK_DAILY_VOLATILITY);
    }

    /**
     * Minute prices of one regular session: index 0 is 09:30, index n the n-th minute. A random
     * walk (seeded by symbol and day) bent to run from open to close.
     */
    private static double[] minutePath(String symbol, LocalDate day, double open, double close, int n, double vol) {
        // The walk always has 391 points drawn from the same seed, whatever n is, so a given
        // symbol and day reuse the same noise in every call.
        Random rnd = rng(symbol + "|" + day + "|path");
        double[] w = new double[SESSION_MINUTES + 1];
        for (int m = 1; m <= SESSION_MINUTES; m++) {
            w[m] = w[m - 1] + rnd.nextGaussian();
        }
        // A missing or non-positive open makes the day start at its close.
        if (open <= 0) {
            open = close;
        }
        double[] p = new double[n + 1];
        // A non-positive close leaves every price at zero, which also keeps the log below from
        // seeing zero.
        if (close <= 0) {
            return p;
        }
        // Per-minute volatility, scaled so that 390 minutes add up to the daily volatility.
        double sigma = vol / Math.sqrt(SESSION_MINUTES);
        double drift = Math.log(close / open);
        // f runs from 0 to 1, so n must be at least 1; elapsedMinutes never returns less.
        for (int m = 0; m <= n; m++) {
            double f = (double) m / n;
            // The path is pinned at both ends. At m = 0 the noise term is 0, so p is open. At m =
            // n it is w[n] - w[n] = 0, so p is open times close/open, which is close. Open 100 and
            // close 102 give p[0] = 100 and p[n] = 102, with a wandering path between.
            p[m] = open * Math.exp(drift * f + sigma * (w[m] - w[n] * f));
        }
        return p;
    }

    /** Volume of each minute of a session, summing to total over n minutes (busier at the ends). */
    private static long[] minuteVolumes(String symbol, LocalDate day, long total, int n) {
        long[] v = new long[n];
        // A non-positive total or no minutes gives all zeros.
        if (total <= 0 || n <= 0) {
            return v;
        }
        Random rnd = rng(symbol + "|" + day + "|volume-shape");
        double[] w = new double[n];
        double sum = 0;
        for (int m = 0; m < n; m++) {
            // x runs from -1 at 09:30 to 1 at 16:00 by clock minute, not by n, so a partial
            // session keeps the full day's shape.
            double x = (m - SESSION_MINUTES / 2.0) / (SESSION_MINUTES / 2.0);
            // 1 + 2x² gives a weight of 3 at the ends and 1 at midday, times a random factor
            // between 0.5 and 1.5.
            w[m] = (1 + 2 * x * x) * (0.5 + rnd.nextDouble());
            sum += w[m];
        }
        long given = 0;
        for (int m = 0; m < n; m++) {
            // Flooring each share loses less than one unit per minute. The lost units go to the
            // last minute below, so the volumes add up to total exactly: a total of 1000 whose
            // floors sum to 997 puts 3 more on the last minute.
            v[m] = (long) Math.floor(total * w[m] / sum);
            given += v[m];
        }
        v[n - 1] += total - given;
        return v;
    }

    /** Today's (the session day's) bar of a security, from its quote fields and the minute path. */
    private DayBar todayBar(JsonObject sec) {
        String symbol = str(sec, "symbol");
        double last = num(sec, "last", 0);
        DayBar b = new DayBar();
        b.date = sessionDay();
        // The data's open, or last when it has none; close is always last.
        b.open = num(sec, "open", last);
        b.close = last;
        // Uses the same seed and end points as the timesales path for that day, so the bar's high
        // and low are the highest and lowest minute prices served for it.
        double[] p = minutePath(symbol, b.date, b.open, last, elapsedMinutes(), dailyVolatility(sec));
        b.high = max(p);
        b.low = min(p);
        // Volume is taken from the data as written, not summed from modelled minutes.
        b.volume = lng(sec, "volume");
        return b;
    }

    /**
     * Daily bars of a security, newest first, from the session day back `count` weekdays. The
     * session day closes at last, the day before at prevclose; earlier closes walk back from there.
     */
    private List<DayBar> dailyBars(JsonObject sec, int count) {
        String symbol = str(sec, "symbol");
        // The cache key includes the session day, so when the day rolls over the past is rebuilt
        // to end at the new prevclose.
        LocalDate anchor = sessionDay();
        String key = symbol + "|" + anchor;
        List<DayBar> past = pastBars.get(key);
        // A cached list shorter than the count-1 past days needed is rebuilt with at least 800
        // days, so most later requests reuse it. A 252-day request first builds 799 past bars and
        // returns today plus 251 of them.
        if (past == null || past.size() < count - 1) {
            past = buildPastBars(sec, anchor, Math.max(count, 800));
            pastBars.put(key, past);
        }
        List<DayBar> bars = new ArrayList<DayBar>();
        // Today's bar comes first and is built fresh each time, because its high and low depend on
        // the minutes elapsed.
        bars.add(todayBar(sec));
        bars.addAll(past.subList(0, Math.min(past.size(), Math.max(0, count - 1))));
        return bars;
    }

    private static List<DayBar> buildPastBars(JsonObject sec, LocalDate anchor, int count) {
        String symbol = str(sec, "symbol");
        double vol = dailyVolatility(sec);
        double last = num(sec, "last", 0);
        long averageVolume = lng(sec, "average_volume");
        // Two extra slots are needed: day k's open reads close[k + 1], and the loop fills close up
        // to index count + 1.
        LocalDate[] days = new LocalDate[count + 2];
        double[] close = new double[count + 2];
        days[0] = anchor;
        close[0] = last;
        // Day 1, the weekday before the session day, closes exactly at prevclose.
        close[1] = num(sec, "prevclose", last);
        for (int k = 1; k < count + 2; k++) {
            days[k] = previousWeekday(days[k - 1]);
        }
        // The log distance from a trend line through last wanders back towards it (so a year back
        // lies within a sensible band): x' = x (1 - pull) + vol z.
        double x = Math.log(close[1] / last) + DAILY_DRIFT;
        for (int k = 1; k < count + 1; k++) {
            x = x * (1 - MEAN_REVERSION) + vol * gauss(symbol + "|" + days[k] + "|close");
            // Going back, the trend falls by DAILY_DRIFT per weekday, so with no noise the close
            // at index 252 would be last times exp(-0.0756), about 7% lower.
            close[k + 1] = last * Math.exp(-DAILY_DRIFT * (k + 1) + x);
        }
        List<DayBar> bars = new ArrayList<DayBar>();
        for (int k = 1; k < count; k++) {
            DayBar b = new DayBar();
            b.date = days[k];
            b.close = close[k];
            // The open is the previous day's close with a small random gap of 0.3 times the daily
            // volatility.
            b.open = close[k + 1] * Math.exp(0.3 * vol * gauss(symbol + "|" + days[k] + "|gap"));
            double[] p = minutePath(symbol, days[k], b.open, b.close, SESSION_MINUTES, vol);
            b.high = max(p);
            b.low = min(p);
            // Volume ranges from 60% to 140% of average_volume: an average of 1,000,000 gives
            // 600,000 to 1,400,000.
            b.volume = Math.round(averageVolume * (0.6 + 0.8 * uniform(symbol + "|" + days[k] + "|volume")));
            bars.add(b);
        }
        return bars;
    }

    /** The security's bar for one day (null after the session day or too far back). */
    private DayBar dayBar(JsonObject sec, LocalDate day) {
        LocalDate anchor = sessionDay();
        // Future days and weekends have no bar. With a Wednesday session day, a Monday gives back
        // = 2 and reads bars.get(2).
        if (day.isAfter(anchor) || !isWeekday(day)) {
            return null;
        }
        int back = weekdaysBetween(day, anchor);
        // About twenty years of weekdays at 261 a year; older days give null instead of building
        // ever longer lists.
        if (back > 20 * 261) {
            return null;
        }
        List<DayBar> bars = dailyBars(sec, back + 1);
        return bars.get(back);
    }

    private static int weekdaysBetween(LocalDate from, LocalDate to) {
        // Counts the weekdays in [from, to): equal dates give 0, and Monday to Wednesday gives 2.
        int n = 0;
        for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1)) {
            if (isWeekday(d)) {
                n++;
            }
        }
        return n;
    }

    // ---- options

    private Contract parseContract(String symbol) {
        if (symbol == null) {
            return null;
        }
        // Matching runs on the upper-cased text, so lower-case OCC symbols are accepted.
        Matcher m = OCC.matcher(symbol.toUpperCase(Locale.US));
        if (!m.matches()) {
            return null;
        }
        Contract c = new Contract();
        c.symbol = symbol.toUpperCase(Locale.US);
        c.root = m.group(1);
        c.underlying = underlyingOfRoot(c.root);
        try {
            // An impossible date, such as month 13, fails the parse and the symbol is rejected.
            c.expiration = LocalDate.parse(m.group(2), YYMMDD);
        } catch (Exception e) {
            return null;
        }
        c.call = m.group(3).equals("C");
        // The eight digits are thousandths: 00250000 is 250.0 and 00002500 is 2.5.
        c.strike = Long.parseLong(m.group(4)) / 1000.0;
        // A contract is valid only when its underlying is a loaded security.
        return security(c.underlying) == null ? null : c;
    }

    private String underlyingOfRoot(String root) {
        JsonObject options = obj(data, "options");
        if (options != null) {
            // A root that is some underlying's weekly_root maps to that underlying; any other root
            // is taken as the underlying itself.
            for (Map.Entry<String, JsonElement> e : options.entrySet()) {
                if (root.equals(str(e.getValue().getAsJsonObject(), "weekly_root"))) {
                    return e.getKey();
                }
            }
        }
        return root;
    }

    /** The options settings of an underlying in the data, or null when it has none listed. */
    private JsonObject optionSettings(String underlying) {
        JsonObject options = obj(data, "options");
        // obj returns null for a null parent, so a data file without options gives null for every
        // underlying.
        return options == null ? null : obj(options, underlying);
    }

    private double impliedVolatility(Contract c, double spot) {
        JsonObject settings = optionSettings(c.underlying);
        // The data's iv is an annual figure; without it, the daily volatility is annualised with
        // √252.
        double base = settings != null && settings.has("iv") ? num(settings, "iv", 0.3)
                : dailyVolatility(security(c.underlying)) * Math.sqrt(252);
        double x = spot > 0 ? Math.log(c.strike / spot) : 0;
        // With a base of 0.30, a strike 10% below spot gives about 0.311 and one 10% above gives
        // about 0.295; no value goes below 0.05.
        return Math.max(0.05, base * (1 + 0.8 * x * x - 0.25 * x));   // a smile, steeper on the put side
    }

    private double rate(Contract c) {
        // A 4% rate and no dividend yield apply when the underlying has no settings or the
        // settings lack the key.
        return num(optionSettings(c.underlying), "rate", 0.04);
    }

    private double dividendYield(Contract c) {
        return num(optionSettings(c.underlying), "dividend_yield", 0.0);
    }

    private static Instant expiry(Contract c) {
        // Expiry is 16:00 New York time on the expiration date.
        return c.expiration.atTime(SESSION_CLOSE).atZone(NEW_YORK).toInstant();
    }

    private static double yearsTo(Contract c, Instant at) {
        // Negative after expiry, which callers treat as expired.
        return (expiry(c).getEpochSecond() - at.getEpochSecond()) / YEAR_SECONDS;
    }

    /** The model value of one contract (per share) with the underlying at spot, at a moment. */
    private double optionValue(Contract c, double spot, Instant at) {
        double t = yearsTo(c, at);
        double intrinsic = c.call ? Math.max(0, spot - c.strike) : Math.max(0, c.strike - spot);
        // An expired contract, or one with a zero spot, is worth its intrinsic value: a call at
        // 100 with spot 110 is worth 10.
        if (t <= 0 || spot <= 0) {
            return intrinsic;
        }
        double sigma = impliedVolatility(c, spot);
        double r = rate(c);
        double q = dividendYield(c);
        double sqrtT = Math.sqrt(t);
        // Black–Scholes–Merton with a continuous dividend yield q and with sigma taken from the
        // smile at this spot.
        double d1 = (Math.log(spot / c.strike) + (r - q + sigma * sigma / 2) * t) / (sigma * sqrtT);
        double d2 = d1 - sigma * sqrtT;
        double value = c.call
                ? spot * Math.exp(-q * t) * cdf(d1) - c.strike * Math.exp(-r * t) * cdf(d2)
                : c.strike * Math.exp(-r * t) * cdf(-d2) - spot * Math.exp(-q * t) * cdf(-d1);
        // Clamped at zero so that a tiny negative result from the approximate cdf never becomes a
        // price.
        return Math.max(value, 0);
    }

    /** Option prices as quoted: cents, at least a cent while the contract lives. */
    private double optionPrice(Contract c, double spot, Instant at) {
        // Rounded to cents first: a live contract worth 0.004 comes out at 0.01, an expired one at
        // 0.0.
        double v = r2(optionValue(c, spot, at));
        return yearsTo(c, at) > 0 ? Math.max(0.01, v) : v;
    }

    private JsonObject greeks(Contract c, double spot, Instant at) {
        // Time is floored at one hour, so expired or expiring contracts do not divide by zero.
        double t = Math.max(yearsTo(c, at), 1.0 / (365 * 24));
        double sigma = impliedVolatility(c, spot);
        double r = rate(c);
        double q = dividendYield(c);
        double sqrtT = Math.sqrt(t);
        double d1 = (Math.log(spot / c.strike) + (r - q + sigma * sigma / 2) * t) / (sigma * sqrtT);
        double d2 = d1 - sigma * sqrtT;
        double eq = Math.exp(-q * t);
        double er = Math.exp(-r * t);
        double density = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
        double delta = c.call ? eq * cdf(d1) : -eq * cdf(-d1);
        double gamma = eq * density / (spot * sigma * sqrtT);
        // vega, rho and phi are per 1 percentage point (divided by 100); theta below is per
        // calendar day (divided by 365).
        double vega = spot * eq * density * sqrtT / 100;
        double decay = -spot * eq * density * sigma / (2 * sqrtT);
        double theta = c.call
                ? (decay - r * c.strike * er * cdf(d2) + q * spot * eq * cdf(d1)) / 365
                : (decay + r * c.strike * er * cdf(-d2) - q * spot * eq * cdf(-d1)) / 365;
        double rho = c.call ? c.strike * t * er * cdf(d2) / 100 : -c.strike * t * er * cdf(-d2) / 100;
        // phi is the sensitivity to the dividend yield.
        double phi = c.call ? -t * spot * eq * cdf(d1) / 100 : t * spot * eq * cdf(-d1) / 100;
        JsonObject g = new JsonObject();
        g.addProperty("delta", r6(delta));
        g.addProperty("gamma", r6(gamma));
        g.addProperty("theta", r6(theta));
        g.addProperty("vega", r6(vega));
        g.addProperty("rho", r6(rho));
        g.addProperty("phi", r6(phi));
        // Bid and ask IV sit 0.004 on either side of the model value, with the bid never below
        // 0.01.
        g.addProperty("bid_iv", r6(Math.max(0.01, sigma - 0.004)));
        g.addProperty("mid_iv", r6(sigma));
        g.addProperty("ask_iv", r6(sigma + 0.004));
        g.addProperty("smv_vol", r6(sigma));
        // The T is replaced with a space; the time is New York local time.
        g.addProperty("updated_at", BAR_TIME.format(at.atZone(NEW_YORK)).replace('T', ' '));
        return g;
    }

    /** Standard normal distribution function (Zelen and Severo, error below 1e-7). */
    private static double cdf(double x) {
        // Computed for |x| and mirrored, so for negative x the tail itself is the answer. At x =
        // 0, t = 1, the polynomial sums to about 1.2533 and tail = 0.3989 × 1.2533 ≈ 0.5, so
        // cdf(0) = 0.5.
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double poly = t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        double tail = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * poly;
        return x >= 0 ? 1 - tail : tail;
    }

    private static String optionSymbol(String root, LocalDate expiration, boolean call, double strike) {
        // The inverse of parseContract's fields: the strike × 1000 is rounded and padded to eight
        // digits, so 2.5 becomes 00002500.
        return root + YYMMDD.format(expiration) + (call ? "C" : "P")
                + String.format(Locale.US, "%08d", Math.round(strike * 1000));
    }

    private static LocalDate thirdFriday(YearMonth month) {
        // The first Friday falls on day 1 to 7, so the third falls on day 15 to 21.
        LocalDate d = month.atDay(1);
        while (d.getDayOfWeek() != DayOfWeek.FRIDAY) {
            d = d.plusDays(1);
        }
        return d.plusWeeks(2);
    }

    /** A Friday expiration moves to Thursday when the Friday is Christmas, New Year's Day or July 4th. */
    private static LocalDate tradingFriday(LocalDate friday) {
        // These dates can never be a third Friday, which falls on day 15 to 21, so only weekly
        // expirations move.
        boolean holiday = friday.getMonthValue() == 12 && friday.getDayOfMonth() == 25
                || friday.getMonthValue() == 1 && friday.getDayOfMonth() == 1
                || friday.getMonthValue() == 7 && friday.getDayOfMonth() == 4;
        return holiday ? friday.minusDays(1) : friday;
    }

    private static boolean isMonthly(LocalDate d) {
        // Only the exact third Friday counts; every other expiration is reported as a weekly.
        return d.equals(thirdFriday(YearMonth.from(d)));
    }

    private static String optionDescription(Contract c) {
        // The root, the date as MMM dd yyyy, the strike with two decimals, then Call or Put.
        return c.root + " " + OPTION_DATE.format(c.expiration) + " "
                + String.format(Locale.US, "$%.2f", c.strike) + (c.call ? " Call" : " Put");
    }

    // ---- current prices

    /** The last price of a stock, fund, index or option; NaN when the symbol is unknown. */
    private double lastPrice(String symbol) {
        // A loaded security takes precedence over an OCC reading of the same text.
        JsonObject sec = security(symbol);
        if (sec != null) {
            return num(sec, "last", 0);
        }
        Contract c = parseContract(symbol);
        if (c != null) {
            // An option is priced at the underlying's last price, at the moment the current quotes
            // stand for.
            return optionPrice(c, num(security(c.underlying), "last", 0), quoteInstant());
        }
        return Double.NaN;
    }

    private static double halfSpread(double price, boolean option) {
        // For options, the smaller of 2% of the price and 0.05 plus 0.5%, so a price of 4.00 gives
        // 0.07. For stocks, 0.01% of the price, so 500 gives 0.05. Never less than a cent.
        return option ? Math.max(0.01, r2(Math.min(price * 0.02, 0.05 + price * 0.005)))
                : Math.max(0.01, r2(price * 0.0001));
    }

    private double bid(String symbol) {
        // For an unknown symbol last is NaN; round turns the NaN results into 0, so bid and ask
        // both come out 0.
        double last = lastPrice(symbol);
        boolean option = parseContract(symbol) != null;
        // Bids never go negative: a 0.01 option with a 0.01 half-spread bids 0.
        return Math.max(0, r2(last - halfSpread(last, option)));
    }

    private double ask(String symbol) {
        double last = lastPrice(symbol);
        boolean option = parseContract(symbol) != null;
        return r2(last + halfSpread(last, option));
    }

    private static boolean isOption(String symbol) {
        // Checks shape only. Unlike parseContract it checks neither the date nor the underlying,
        // and it also drives multiplier and how positions are classed.
        return symbol != null && OCC.matcher(symbol.toUpperCase(Locale.US)).matches();
    }

    // ------------------------------------------------------------------ /v1/markets

    private Answer markets(Request r) {
        String[] p = r.parts;
        // lookup and search share one handler; the options paths need a fourth segment.
        String what = p.length > 2 ? p[2] : "";
        if (what.equals("quotes")) {
            return quotes(r);
        }
        if (what.equals("timesales")) {
            return timeSales(r);
        }
        if (what.equals("history")) {
            return history(r);
        }
        if (what.equals("clock")) {
            return clock();
        }
        if (what.equals("lookup") || what.equals("search")) {
            return lookup(r);
        }
        if (what.equals("options") && p.length > 3) {
            if (p[3].equals("expirations")) {
                return expirations(r);
            }
            if (p[3].equals("chains")) {
                return chains(r);
            }
            if (p[3].equals("strikes")) {
                return strikes(r);
            }
        }
        return notFound(r);
    }

    private static List<String> symbolList(String symbols) {
        // Splits on commas, trims, upper-cases and drops blanks: " a, ,b " gives A and B.
        List<String> list = new ArrayList<String>();
        if (symbols != null) {
            for (String s : symbols.split(",")) {
                String t = s.trim().toUpperCase(Locale.US);
                if (!t.isEmpty()) {
                    list.add(t);
                }
            }
        }
        return list;
    }

    /** GET|POST /v1/markets/quotes?symbols=A,B: one quote as an object, several as an array. */
    private Answer quotes(Request r) {
        List<JsonElement> found = new ArrayList<JsonElement>();
        List<JsonElement> unmatched = new ArrayList<JsonElement>();
        // symbols takes precedence over symbol. Order is kept, and a symbol named twice is quoted
        // twice.
        for (String symbol : symbolList(r.param("symbols", r.param("symbol")))) {
            JsonObject q = quote(symbol);
            if (q != null) {
                found.add(q);
            } else {
                unmatched.add(new JsonPrimitive(symbol));
            }
        }
        JsonObject quotes = new JsonObject();
        if (!found.isEmpty()) {
            // One quote goes out as an object and several as an array; with no symbols at all, the
            // quotes object is empty.
            quotes.add("quote", oneOrMany(found));
        }
        if (!unmatched.isEmpty()) {
            JsonObject u = new JsonObject();
            u.add("symbol", oneOrMany(unmatched));
            quotes.add("unmatched_symbols", u);
        }
        return json("quotes", quotes);
    }

    private JsonObject quote(String symbol) {
        // Loaded securities are tried first, then OCC option symbols; anything else is unmatched.
        JsonObject sec = security(symbol);
        if (sec != null) {
            return securityQuote(sec);
        }
        Contract c = parseContract(symbol);
        return c == null ? null : optionQuote(c);
    }

    private JsonObject securityQuote(JsonObject sec) {
        String symbol = str(sec, "symbol");
        double last = num(sec, "last", 0);
        double prev = num(sec, "prevclose", last);
        DayBar today = todayBar(sec);
        double high52 = today.high;
        double low52 = today.low;
        // The 52-week range scans 252 daily bars, today's included, which builds or reuses the
        // cached past.
        for (DayBar b : dailyBars(sec, 252)) {
            high52 = Math.max(high52, b.high);
            low52 = Math.min(low52, b.low);
        }
        long quoteTime = quoteInstant().toEpochMilli();
        // Seeded by the minute of the quote time, so sizes stay the same within a minute and
        // change at the next.
        Random sizes = rng(symbol + "|sizes|" + quoteTime / 60000);
        JsonObject q = new JsonObject();
        q.addProperty("symbol", symbol);
        q.addProperty("description", str(sec, "description"));
        q.addProperty("exch", str(sec, "exchange"));
        q.addProperty("type", str(sec, "type"));
        q.addProperty("last", r2(last));
        q.addProperty("change", r2(last - prev));
        q.addProperty("volume", today.volume);
        q.addProperty("open", r2(today.open));
        q.addProperty("high", r2(today.high));
        q.addProperty("low", r2(today.low));
        q.addProperty("close", r2(last));
        q.addProperty("bid", bid(symbol));
        q.addProperty("ask", ask(symbol));
        q.addProperty("change_percentage", prev == 0 ? 0.0 : r2((last - prev) / prev * 100));
        q.addProperty("average_volume", lng(sec, "average_volume"));
        // The last trade size is a random round lot of 100 to 1000 shares, or 0 when there is no
        // volume today.
        q.addProperty("last_volume", today.volume == 0 ? 0 : 100 * (1 + sizes.nextInt(10)));
        q.addProperty("trade_date", quoteTime);
        q.addProperty("prevclose", r2(prev));
        q.addProperty("week_52_high", r2(high52));
        q.addProperty("week_52_low", r2(low52));
        q.addProperty("bidsize", 1 + sizes.nextInt(30));
        q.addProperty("bidexch", str(sec, "exchange"));
        q.addProperty("bid_date", quoteTime);
        q.addProperty("asksize", 1 + sizes.nextInt(30));
        q.addProperty("askexch", str(sec, "exchange"));
        q.addProperty("ask_date", quoteTime);
        // Only underlyings listed in the options settings get root_symbols, with the weekly root
        // after the symbol when there is one.
        JsonObject settings = optionSettings(symbol);
        if (settings != null) {
            String weekly = str(settings, "weekly_root");
            q.addProperty("root_symbols", weekly == null ? symbol : symbol + "," + weekly);
        }
        return q;
    }

    private JsonObject optionQuote(Contract c) {
        JsonObject under = security(c.underlying);
        Instant now = quoteInstant();
        LocalDate day = sessionDay();
        double spot = num(under, "last", 0);
        DayBar ub = todayBar(under);
        double last = optionPrice(c, spot, now);
        // The previous price uses the underlying's prevclose at 16:00 on the weekday before the
        // session day.
        Instant previousClose = previousWeekday(day).atTime(SESSION_CLOSE).atZone(NEW_YORK).toInstant();
        double prev = optionPrice(c, num(under, "prevclose", spot), previousClose);
        double open = optionPrice(c, ub.open, day.atTime(SESSION_OPEN).atZone(NEW_YORK).toInstant());
        // High and low are estimated by pricing the option at the underlying's high and low at the
        // quote time, then widened to take in open and last.
        double atHigh = optionPrice(c, ub.high, now);
        double atLow = optionPrice(c, ub.low, now);
        double high = Math.max(Math.max(atHigh, atLow), Math.max(open, last));
        double low = Math.min(Math.min(atHigh, atLow), Math.min(open, last));
        // Log moneyness, with spot floored at 0.01 to keep the log finite.
        double moneyness = Math.log(c.strike / Math.max(spot, 0.01));
        // 1 at the money and falling off on both sides: strikes 10% and 30% above spot give about
        // 0.90 and 0.44.
        double activity = Math.exp(-12 * moneyness * moneyness);
        // Up to 3000 contracts a day at the money, in proportion to the part of the session
        // elapsed.
        long volume = Math.round(activity * 3000 * uniform(c.symbol + "|" + day + "|volume") * elapsedMinutes() / SESSION_MINUTES);
        // Open interest runs from 100 to 20,100, and it stays the same across days because its
        // seed has no date.
        long openInterest = Math.round(100 + activity * 20000 * uniform(c.symbol + "|oi"));
        long quoteTime = now.toEpochMilli();
        Random sizes = rng(c.symbol + "|sizes|" + quoteTime / 60000);
        boolean expired = yearsTo(c, now) <= 0;
        JsonObject q = new JsonObject();
        q.addProperty("symbol", c.symbol);
        q.addProperty("description", optionDescription(c));
        q.addProperty("exch", "Z");
        q.addProperty("type", "option");
        q.addProperty("last", last);
        q.addProperty("change", r2(last - prev));
        q.addProperty("volume", volume);
        q.addProperty("open", open);
        q.addProperty("high", high);
        q.addProperty("low", low);
        q.addProperty("close", last);
        q.addProperty("bid", bid(c.symbol));
        q.addProperty("ask", ask(c.symbol));
        q.addProperty("underlying", c.underlying);
        q.addProperty("strike", c.strike);
        q.addProperty("change_percentage", prev == 0 ? 0.0 : r2((last - prev) / prev * 100));
        q.addProperty("average_volume", Math.round(activity * 2500));
        q.addProperty("last_volume", 1 + sizes.nextInt(10));
        q.addProperty("trade_date", quoteTime);
        q.addProperty("prevclose", prev);
        // The 52-week high is at least 80% above the previous price, and the low at most 40% of
        // it.
        q.addProperty("week_52_high", r2(Math.max(high, prev * 1.8)));
        q.addProperty("week_52_low", r2(Math.min(low, prev * 0.4)));
        q.addProperty("bidsize", 1 + sizes.nextInt(50));
        q.addProperty("bidexch", "C");
        q.addProperty("bid_date", quoteTime);
        q.addProperty("asksize", 1 + sizes.nextInt(50));
        q.addProperty("askexch", "X");
        q.addProperty("ask_date", quoteTime);
        q.addProperty("open_interest", openInterest);
        q.addProperty("contract_size", 100);
        q.addProperty("expiration_date", c.expiration.toString());
        q.addProperty("expiration_type", isMonthly(c.expiration) ? "standard" : "weeklys");
        q.addProperty("option_type", c.call ? "call" : "put");
        q.addProperty("root_symbol", c.root);
        // An expired contract's greeks are frozen at its expiry moment.
        q.add("greeks", greeks(c, spot, expired ? expiry(c) : now));
        return q;
    }

    /**
     * GET /v1/markets/timesales?symbol=S&interval=1min|5min|15min[&start=…&end=…]: bars of the
     * regular session(s); with no range, the session day's bars so far.
     */
    private Answer timeSales(Request r) {
        String symbol = r.param("symbol", "").toUpperCase(Locale.US);
        // tick is served as one-minute bars.
        String interval = r.param("interval", "tick");
        int step;
        if (interval.equals("tick") || interval.equals("1min")) {
            step = 1;
        } else if (interval.equals("5min")) {
            step = 5;
        } else if (interval.equals("15min")) {
            step = 15;
        } else {
            return error(400, "Invalid interval: " + interval);
        }
        JsonObject sec = security(symbol);
        Contract contract = sec == null ? parseContract(symbol) : null;
        if (sec == null && contract == null) {
            // An unknown symbol gets the string null, as the brokerage API answers when it has no
            // data.
            return json("series", new JsonPrimitive("null"));
        }
        LocalDate anchor = sessionDay();
        LocalDateTime start = parseDateTime(r.param("start"), false);
        LocalDateTime end = parseDateTime(r.param("end"), true);
        // With only end given, only that day is served; with neither, the session day.
        LocalDate from = start != null ? start.toLocalDate() : end != null ? end.toLocalDate() : anchor;
        LocalDate to = end != null ? end.toLocalDate() : anchor;
        // Ranges are clipped to the session day and to 400 days back.
        if (to.isAfter(anchor)) {
            to = anchor;
        }
        if (from.isBefore(to.minusDays(400))) {
            from = to.minusDays(400);
        }
        JsonArray bars = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            double[] prices;
            long[] volumes;
            if (sec != null) {
                // Weekends and days after the session day have no bar and are skipped.
                DayBar day = dayBar(sec, d);
                if (day == null) {
                    continue;
                }
                int n = d.equals(anchor) ? elapsedMinutes() : SESSION_MINUTES;
                // Uses the same seed, open and close as the day's bar, so the minute bars agree
                // with the daily history.
                prices = minutePath(symbol, d, day.open, day.close, n, dailyVolatility(sec));
                volumes = minuteVolumes(symbol, d, day.volume, n);
            } else {
                prices = optionMinutePrices(contract, d);
                if (prices == null) {
                    continue;
                }
                // Option volume scales with the part of the session covered.
                long dayVolume = Math.round(3000 * uniform(contract.symbol + "|" + d + "|volume")
                        * (prices.length - 1) / SESSION_MINUTES);
                volumes = minuteVolumes(contract.symbol, d, dayVolume, prices.length - 1);
            }
            int n = prices.length - 1;
            // A bar starts every step minutes; the last one may be shorter, ending at n.
            for (int m = 0; m < n; m += step) {
                int stop = Math.min(m + step, n);
                LocalDateTime time = d.atTime(SESSION_OPEN).plusMinutes(m);
                // Bars whose start time falls outside start..end are left out, so a bare end date
                // keeps the whole day through 23:59:59.
                if ((start != null && time.isBefore(start)) || (end != null && time.isAfter(end))) {
                    continue;
                }
                double high = prices[m];
                double low = prices[m];
                long volume = 0;
                // High and low cover prices m to stop inclusive, which are the bar's opening and
                // closing prices; volume covers minutes m to stop - 1. A 5-minute bar at 09:30
                // reads prices[0..5] and volumes[0..4].
                for (int i = m; i <= stop; i++) {
                    high = Math.max(high, prices[i]);
                    low = Math.min(low, prices[i]);
                }
                for (int i = m; i < stop; i++) {
                    volume += volumes[i];
                }
                JsonObject bar = new JsonObject();
                bar.addProperty("time", BAR_TIME.format(time));
                bar.addProperty("timestamp", time.atZone(NEW_YORK).toEpochSecond());
                bar.addProperty("price", r2(prices[stop]));
                bar.addProperty("open", r2(prices[m]));
                bar.addProperty("high", r2(high));
                bar.addProperty("low", r2(low));
                bar.addProperty("close", r2(prices[stop]));
                bar.addProperty("volume", volume);
                // vwap here is the mean of high, low and close.
                bar.addProperty("vwap", r4((high + low + prices[stop]) / 3));
                bars.add(bar);
            }
        }
        if (bars.size() == 0) {
            return json("series", new JsonPrimitive("null"));
        }
        JsonObject series = new JsonObject();
        series.add("data", bars);
        return json("series", series);
    }

    /** An option's minute prices on a day, from its underlying's path (null when not trading). */
    private double[] optionMinutePrices(Contract c, LocalDate d) {
        JsonObject under = security(c.underlying);
        DayBar day = dayBar(under, d);
        // There are no prices on days without an underlying bar or after expiration.
        if (day == null || d.isAfter(c.expiration)) {
            return null;
        }
        int n = d.equals(sessionDay()) ? elapsedMinutes() : SESSION_MINUTES;
        double[] spot = minutePath(c.underlying, d, day.open, day.close, n, dailyVolatility(under));
        double[] p = new double[n + 1];
        for (int m = 0; m <= n; m++) {
            // Each minute's option price uses that minute's underlying price and time, so time
            // decay shows within the day.
            p[m] = optionPrice(c, spot[m], d.atTime(SESSION_OPEN).plusMinutes(m).atZone(NEW_YORK).toInstant());
        }
        return p;
    }

    /** "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or "yyyy-MM-ddTHH:mm[:ss]"; a bare date ends at its last second. */
    private static LocalDateTime parseDateTime(String s, boolean endOfDay) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        String t = s.trim().replace('T', ' ');
        try {
            // Ten characters or fewer is a bare date: the start of the day for start, 23:59:59 for
            // end.
            if (t.length() <= 10) {
                LocalDate d = LocalDate.parse(t);
                return endOfDay ? d.atTime(23, 59, 59) : d.atStartOfDay();
            }
            String date = t.substring(0, 10);
            String time = t.substring(11);
            // HH:mm gets :00 added. Unparsable input returns null, which callers treat as no
            // bound.
            if (time.length() == 5) {
                time += ":00";
            }
            return LocalDateTime.of(LocalDate.parse(date), LocalTime.parse(time));
        } catch (Exception e) {
            return null;
        }
    }

    /** GET /v1/markets/history?symbol=S&interval=daily|weekly|monthly&start=…&end=… */
    private Answer history(Request r) {
        String symbol = r.param("symbol", "").toUpperCase(Locale.US);
        String interval = r.param("interval", "daily");
        JsonObject sec = security(symbol);
        Contract contract = sec == null ? parseContract(symbol) : null;
        if (sec == null && contract == null) {
            return json("history", new JsonPrimitive("null"));
        }
        LocalDate anchor = sessionDay();
        LocalDateTime startAt = parseDateTime(r.param("start"), false);
        LocalDateTime endAt = parseDateTime(r.param("end"), true);
        // By default the range runs from one year back to the session day; starts more than 20
        // years back are moved up to 20 years.
        LocalDate from = startAt != null ? startAt.toLocalDate() : anchor.minusYears(1);
        LocalDate to = endAt != null ? endAt.toLocalDate() : anchor;
        if (to.isAfter(anchor)) {
            to = anchor;
        }
        if (from.isBefore(anchor.minusYears(20))) {
            from = anchor.minusYears(20);
        }
        List<DayBar> days = new ArrayList<DayBar>();
        if (!from.isAfter(to)) {
            JsonObject source = sec != null ? sec : security(contract.underlying);
            // Bars are built back to from (the weekdays between plus today) and come newest first,
            // so the loop walks them backwards to emit oldest first.
            List<DayBar> bars = dailyBars(source, weekdaysBetween(from, anchor) + 1);
            for (int i = bars.size() - 1; i >= 0; i--) {
                DayBar b = bars.get(i);
                if (b.date.isBefore(from) || b.date.isAfter(to)) {
                    continue;
                }
                // Options take their bars from the underlying's daily bars.
                days.add(sec != null ? b : optionDayBar(contract, b));
            }
            if (contract != null) {
                Iterator<DayBar> it = days.iterator();
                while (it.hasNext()) {
                    // Days after expiration come back null and are removed.
                    if (it.next() == null) {
                        it.remove();
                    }
                }
            }
        }
        // Any interval other than weekly or monthly is served as daily.
        if (interval.equals("weekly") || interval.equals("monthly")) {
            days = aggregate(days, interval.equals("weekly"));
        }
        if (days.isEmpty()) {
            return json("history", new JsonPrimitive("null"));
        }
        JsonArray list = new JsonArray();
        for (DayBar b : days) {
            JsonObject o = new JsonObject();
            o.addProperty("date", b.date.toString());
            o.addProperty("open", r2(b.open));
            o.addProperty("high", r2(b.high));
            o.addProperty("low", r2(b.low));
            o.addProperty("close", r2(b.close));
            o.addProperty("volume", b.volume);
            list.add(o);
        }
        JsonObject h = new JsonObject();
        h.add("day", list);
        return json("history", h);
    }

    /** An option's daily bar from its underlying's (null after expiration). */
    private DayBar optionDayBar(Contract c, DayBar u) {
        if (u.date.isAfter(c.expiration)) {
            return null;
        }
        // Today's close is priced at the current quote moment, past days at 16:00.
        boolean today = u.date.equals(sessionDay());
        Instant closeAt = today ? quoteInstant() : u.date.atTime(SESSION_CLOSE).atZone(NEW_YORK).toInstant();
        DayBar b = new DayBar();
        b.date = u.date;
        b.open = optionPrice(c, u.open, u.date.atTime(SESSION_OPEN).atZone(NEW_YORK).toInstant());
        b.close = optionPrice(c, u.close, closeAt);
        // High and low are the underlying's high and low priced at the close time, widened to take
        // in open and close.
        double a = optionPrice(c, u.high, closeAt);
        double z = optionPrice(c, u.low, closeAt);
        b.high = Math.max(Math.max(a, z), Math.max(b.open, b.close));
        b.low = Math.min(Math.min(a, z), Math.min(b.open, b.close));
        // Volume is up to 3000 contracts, seeded by contract and date.
        b.volume = Math.round(3000 * uniform(c.symbol + "|" + u.date + "|volume"));
        return b;
    }

    private static List<DayBar> aggregate(List<DayBar> days, boolean weekly) {
        // A TreeMap keeps the groups in date order. The input must run oldest first, so that open
        // comes from the first day and close from the last.
        Map<LocalDate, DayBar> groups = new TreeMap<LocalDate, DayBar>();
        for (DayBar d : days) {
            // Weekly groups are keyed on the Monday and monthly groups on the first of the month;
            // a group's date is its first day served, not the key.
            LocalDate key = weekly ? d.date.minusDays(d.date.getDayOfWeek().getValue() - 1) : d.date.withDayOfMonth(1);
            DayBar g = groups.get(key);
            if (g == null) {
                g = new DayBar();
                g.date = d.date;
                g.open = d.open;
                g.high = d.high;
                g.low = d.low;
                groups.put(key, g);
            }
            g.high = Math.max(g.high, d.high);
            g.low = Math.min(g.low, d.low);
            g.close = d.close;
            g.volume += d.volume;
        }
        return new ArrayList<DayBar>(groups.values());
    }

    /** GET /v1/markets/lookup?q=…&types=stock,etf,index[&exchanges=Q,N]: by symbol or description prefix. */
    private Answer lookup(Request r) {
        String q = r.param("q", "").trim().toUpperCase(Locale.US);
        // Types are compared in lower case and exchanges in upper case; an empty filter lets
        // everything pass.
        Set<String> types = new HashSet<String>(lowerList(r.param("types")));
        Set<String> exchanges = new HashSet<String>(symbolList(r.param("exchanges")));
        List<JsonObject> exact = new ArrayList<JsonObject>();
        List<JsonObject> bySymbol = new ArrayList<JsonObject>();
        List<JsonObject> byName = new ArrayList<JsonObject>();
        if (!q.isEmpty()) {
            for (JsonObject sec : securities.values()) {
                if (!types.isEmpty() && !types.contains(str(sec, "type"))) {
                    continue;
                }
                if (!exchanges.isEmpty() && !exchanges.contains(str(sec, "exchange"))) {
                    continue;
                }
                String symbol = str(sec, "symbol");
                String description = str(sec, "description").toUpperCase(Locale.US);
                // Exact symbol matches come first, then symbol prefixes, then descriptions that
                // start with the query or have a word starting with it. The query AB ranks symbol
                // AB, then ABC, then a description such as Big AB Corp.
                if (symbol.equals(q)) {
                    exact.add(sec);
                } else if (symbol.startsWith(q)) {
                    bySymbol.add(sec);
                } else if (description.startsWith(q) || description.contains(" " + q)) {
                    byName.add(sec);
                }
            }
        }
        List<JsonObject> ordered = new ArrayList<JsonObject>(exact);
        ordered.addAll(bySymbol);
        ordered.addAll(byName);
        List<JsonElement> found = new ArrayList<JsonElement>();
        for (JsonObject sec : ordered) {
            JsonObject s = new JsonObject();
            s.addProperty("symbol", str(sec, "symbol"));
            s.addProperty("exchange", str(sec, "exchange"));
            s.addProperty("type", str(sec, "type"));
            s.addProperty("description", str(sec, "description"));
            found.add(s);
        }
        // No query, or no match, gives the string null.
        if (found.isEmpty()) {
            return json("securities", new JsonPrimitive("null"));
        }
        JsonObject securitiesObject = new JsonObject();
        securitiesObject.add("security", oneOrMany(found));
        return json("securities", securitiesObject);
    }

    /** The underlying a request names (SPXW → SPX), if the data lists options for it. */
    private String optionUnderlying(String symbol) {
        String u = underlyingOfRoot(symbol.trim().toUpperCase(Locale.US));
        // Null unless the data lists options for the underlying and the security is loaded.
        return optionSettings(u) != null && security(u) != null ? u : null;
    }

    /** Expirations: the next weeklies Fridays, the next monthlies third Fridays, and any held or ordered. */
    private TreeSet<LocalDate> expirationDates(String underlying) {
        JsonObject settings = optionSettings(underlying);
        // Dates run from today's New York date, not from the session day.
        LocalDate today = nowNy().toLocalDate();
        TreeSet<LocalDate> dates = new TreeSet<LocalDate>();
        LocalDate friday = today;
        // Weeklies start with today when it is a Friday, otherwise with the next Friday.
        while (friday.getDayOfWeek() != DayOfWeek.FRIDAY) {
            friday = friday.plusDays(1);
        }
        // Weeklies default to 4 and monthlies to 6. Four consecutive Fridays hold at most one
        // third Friday, so the defaults give 9 or 10 dates before held contracts are added.
        int weeklies = (int) num(settings, "weeklies", 4);
        for (int i = 0; i < weeklies; i++) {
            dates.add(tradingFriday(friday.plusWeeks(i)));
        }
        int monthlies = (int) num(settings, "monthlies", 6);
        YearMonth month = YearMonth.from(today);
        // Months are walked forward until enough third Fridays on or after today have been found.
        for (int found = 0; found < monthlies; month = month.plusMonths(1)) {
            LocalDate d = thirdFriday(month);
            if (!d.isBefore(today)) {
                dates.add(d);
                found++;
            }
        }
        // Expirations held or ordered are added while not yet past, so open contracts always show
        // in the list.
        for (Contract c : contractsInAccounts()) {
            if (c.underlying.equals(underlying) && !c.expiration.isBefore(today)) {
                dates.add(c.expiration);
            }
        }
        return dates;
    }

    /** Every option named by a position or an order of any account. */
    private List<Contract> contractsInAccounts() {
        List<Contract> list = new ArrayList<Contract>();
        for (JsonObject a : accounts.values()) {
            for (JsonElement p : array(a, "positions")) {
                addContract(list, str(p.getAsJsonObject(), "symbol"));
            }
            for (JsonElement o : array(a, "orders")) {
                JsonObject order = o.getAsJsonObject();
                addContract(list, str(order, "option_symbol"));
                // Multileg orders name their contracts in the legs.
                for (JsonElement leg : array(order, "leg")) {
                    addContract(list, str(leg.getAsJsonObject(), "option_symbol"));
                }
            }
        }
        return list;
    }

    private void addContract(List<Contract> list, String symbol) {
        Contract c = parseContract(symbol);
        if (c != null) {
            list.add(c);
        }
    }

    /** GET /v1/markets/options/expirations?symbol=S: {"expirations":{"date":[…]}}, always an array. */
    private Answer expirations(Request r) {
        String underlying = optionUnderlying(r.param("symbol", ""));
        // The date list is an array even when it holds one date, unlike most answers.
        if (underlying == null) {
            return json("expirations", new JsonPrimitive("null"));
        }
        JsonArray dates = new JsonArray();
        for (LocalDate d : expirationDates(underlying)) {
            dates.add(d.toString());
        }
        JsonObject e = new JsonObject();
        e.add("date", dates);
        return json("expirations", e);
    }

    /** Strikes around the underlying's price, plus those held or ordered for that expiration. */
    private TreeSet<Double> strikeList(String underlying, LocalDate expiration) {
        JsonObject settings = optionSettings(underlying);
        double spot = num(security(underlying), "last", 0);
        // The default step depends on price: 1 under 50, 2.5 under 200, otherwise 5.
        double step = num(settings, "strike_step", spot < 50 ? 1 : spot < 200 ? 2.5 : 5);
        int each = (int) num(settings, "strikes_each_side", 8);
        // The centre is spot rounded to a step: 123.4 with a step of 2.5 gives 122.5, and 8
        // strikes on each side run from 102.5 to 142.5.
        double center = Math.round(spot / step) * step;
        TreeSet<Double> strikes = new TreeSet<Double>();
        for (int i = -each; i <= each; i++) {
            double k = center + i * step;
            // Non-positive strikes are dropped, so cheap underlyings have fewer strikes below the
            // centre.
            if (k > 0) {
                strikes.add(k);
            }
        }
        for (Contract c : contractsInAccounts()) {
            // Strikes held or ordered for this expiration are added even when they fall off the
            // grid.
            if (c.underlying.equals(underlying) && c.expiration.equals(expiration)) {
                strikes.add(c.strike);
            }
        }
        return strikes;
    }

    private String rootFor(String underlying, LocalDate expiration) {
        String weekly = str(optionSettings(underlying), "weekly_root");
        // Non-monthly expirations use the weekly root when the data names one.
        return weekly != null && !isMonthly(expiration) ? weekly : underlying;
    }

    /** GET /v1/markets/options/chains?symbol=S&expiration=yyyy-MM-dd&greeks=true */
    private Answer chains(Request r) {
        String underlying = optionUnderlying(r.param("symbol", ""));
        LocalDate expiration;
        try {
            // The expiration is checked first, so a bad date gives 400 even for an unknown symbol.
            expiration = LocalDate.parse(r.param("expiration", ""));
        } catch (Exception e) {
            return error(400, "Invalid expiration: " + r.param("expiration"));
        }
        // An unknown underlying, or an expiration before today, gives the string null.
        if (underlying == null || expiration.isBefore(nowNy().toLocalDate())) {
            return json("options", new JsonPrimitive("null"));
        }
        String root = rootFor(underlying, expiration);
        JsonArray list = new JsonArray();
        for (double strike : strikeList(underlying, expiration)) {
            // For each strike, in ascending order, the put comes before the call. Each symbol is
            // built and parsed back, so a weekly root maps to its underlying.
            for (boolean call : new boolean[] {false, true}) {
                list.add(optionQuote(parseContract(optionSymbol(root, expiration, call, strike))));
            }
        }
        JsonObject o = new JsonObject();
        o.add("option", list);
        return json("options", o);
    }

    /** GET /v1/markets/options/strikes?symbol=S&expiration=yyyy-MM-dd */
    private Answer strikes(Request r) {
        String underlying = optionUnderlying(r.param("symbol", ""));
        LocalDate expiration;
        try {
            expiration = LocalDate.parse(r.param("expiration", ""));
        } catch (Exception e) {
            return error(400, "Invalid expiration: " + r.param("expiration"));
        }
        // Unlike chains, a past expiration still lists its strikes.
        if (underlying == null) {
            return json("strikes", new JsonPrimitive("null"));
        }
        JsonArray list = new JsonArray();
        for (double k : strikeList(underlying, expiration)) {
            list.add(k);
        }
        JsonObject o = new JsonObject();
        o.add("strike", list);
        return json("strikes", o);
    }

    // ------------------------------------------------------------------ /v1/user

    private Answer user(Request r) {
        String what = r.parts.length == 3 ? r.parts[2] : "";
        // Only GET is served: profile, balances and positions, with one entry per account and an
        // object when there is only one account.
        if (!r.method.equals("GET")) {
            return notFound(r);
        }
        if (what.equals("profile")) {
            return profile();
        }
        List<JsonElement> list = new ArrayList<JsonElement>();
        if (what.equals("balances")) {
            for (JsonObject a : accounts.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("account_number", str(a, "account_number"));
                o.add("balances", balances(a));
                list.add(o);
            }
        } else if (what.equals("positions")) {
            for (JsonObject a : accounts.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("account_number", str(a, "account_number"));
                o.add("positions", positions(a));
                list.add(o);
            }
        } else {
            return notFound(r);
        }
        JsonObject account = new JsonObject();
        account.add("account", oneOrMany(list));
        return json("accounts", account);
    }

    private Answer profile() {
        JsonObject source = obj(data, "profile");
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonObject a : accounts.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("account_number", str(a, "account_number"));
            o.addProperty("classification", str(a, "classification"));
            o.addProperty("date_created", str(a, "date_created"));
            // day_trader is false when absent, and option_level defaults to 1.
            o.addProperty("day_trader", a.has("day_trader") && a.get("day_trader").getAsBoolean());
            o.addProperty("option_level", (long) num(a, "option_level", 1));
            o.addProperty("status", str(a, "status"));
            o.addProperty("type", accountType(a));
            o.addProperty("last_update_date", MILLIS_Z.format(ZonedDateTime.now(UTC)));
            list.add(o);
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", str(source, "id"));
        p.addProperty("name", str(source, "name"));
        p.add("account", oneOrMany(list));
        return json("profile", p);
    }

    /** cash | margin | pdt (a margin account flagged day_trader is pdt). */
    private static String accountType(JsonObject a) {
        String type = str(a, "type");
        // A missing type counts as cash.
        if ("margin".equals(type) && a.has("day_trader") && a.get("day_trader").getAsBoolean()) {
            return "pdt";
        }
        return type == null ? "cash" : type;
    }

    private static int multiplier(String symbol) {
        // Anything shaped like an OCC symbol counts as 100 shares per contract.
        return isOption(symbol) ? 100 : 1;
    }

    /** Balances computed from cash, positions at current prices and open orders. */
    private JsonObject balances(JsonObject a) {
        double cash = num(a, "cash", 0);
        double unsettled = num(a, "unsettled_funds", 0);
        double stockLong = 0;
        double stockShort = 0;
        double optionLong = 0;
        double optionShort = 0;
        double openPl = 0;
        for (JsonElement e : array(a, "positions")) {
            JsonObject p = e.getAsJsonObject();
            String symbol = str(p, "symbol");
            double q = num(p, "quantity", 0);
            // Positions are valued at current prices. A symbol that cannot be priced is valued at
            // its cost per unit, so it adds no open gain or loss.
            double price = lastPrice(symbol);
            if (Double.isNaN(price)) {
                price = q == 0 ? 0 : num(p, "cost_basis", 0) / q / multiplier(symbol);
            }
            // Short quantities are negative, so short values are negative and lower equity.
            double value = q * price * multiplier(symbol);
            if (isOption(symbol)) {
                if (q > 0) {
                    optionLong += value;
                } else {
                    optionShort += value;
                }
            } else if (q > 0) {
                stockLong += value;
            } else {
                stockShort += value;
            }
            openPl += value - num(p, "cost_basis", 0);
        }
        double longValue = stockLong + optionLong;
        double shortValue = stockShort + optionShort;
        // Cash of 10,000, long stock of 5,000 and short stock of -2,000 give an equity of 13,000.
        double equity = cash + longValue + shortValue;
        double optionRequirement = optionRequirement(a);
        String type = accountType(a);
        boolean margin = !type.equals("cash");
        // Margin accounts need 25% of long stock and 30% of short stock, plus the option
        // requirement; in the example that is 1,250 + 600 = 1,850.
        double requirement = margin ? 0.25 * stockLong + 0.30 * Math.abs(stockShort) + optionRequirement : optionRequirement;
        double reserved = openOrderReserve(a);
        int pendingOrders = 0;
        for (JsonElement e : array(a, "orders")) {
            if (isWorking(str(e.getAsJsonObject(), "status"))) {
                pendingOrders++;
            }
        }
        JsonObject b = new JsonObject();
        b.addProperty("account_number", str(a, "account_number"));
        b.addProperty("account_type", type);
        b.addProperty("option_short_value", r2(optionShort));
        b.addProperty("total_equity", r2(equity));
        b.addProperty("close_pl", r2(num(a, "close_pl", 0)));
        b.addProperty("current_requirement", r2(requirement));
        // equity is always 0; total_equity carries the value.
        b.addProperty("equity", 0);
        b.addProperty("long_market_value", r2(longValue));
        b.addProperty("market_value", r2(longValue + shortValue));
        b.addProperty("open_pl", r2(openPl));
        b.addProperty("option_long_value", r2(optionLong));
        b.addProperty("option_requirement", r2(optionRequirement));
        b.addProperty("pending_orders_count", pendingOrders);
        b.addProperty("short_market_value", r2(shortValue));
        b.addProperty("stock_long_value", r2(stockLong));
        b.addProperty("total_cash", r2(cash));
        b.addProperty("uncleared_funds", r2(num(a, "uncleared_funds", 0)));
        b.addProperty("pending_cash", r2(num(a, "pending_cash", 0)));
        if (!margin) {
            JsonObject c = new JsonObject();
            // Cash accounts can spend their cash less unsettled funds and reserved orders, never
            // below 0.
            c.addProperty("cash_available", r2(Math.max(0, cash - unsettled - reserved)));
            c.addProperty("sweep", 0.0);
            c.addProperty("unsettled_funds", r2(unsettled));
            b.add("cash", c);
        } else {
            // The initial requirement is 50% of long and short stock, 3,500 in the example. That
            // leaves an excess of 9,500 with nothing reserved, and stock buying power doubles it
            // to 19,000.
            double initial = 0.5 * stockLong + 0.5 * Math.abs(stockShort) + optionRequirement;
            double excess = equity - initial - reserved;
            JsonObject m = new JsonObject();
            m.addProperty("fed_call", r2(Math.max(0, initial - equity)));
            m.addProperty("maintenance_call", r2(Math.max(0, requirement - equity)));
            m.addProperty("option_buying_power", r2(Math.max(0, excess)));
            m.addProperty("stock_buying_power", r2(Math.max(0, 2 * excess)));
            m.addProperty("stock_short_value", r2(stockShort));
            if (type.equals("pdt")) {
                // Day-trade buying power is four times the equity beyond the maintenance
                // requirement: 4 × (13,000 - 1,850) = 44,600 in the example.
                m.addProperty("day_trade_buying_power", r2(Math.max(0, 4 * (equity - requirement - reserved))));
                b.add("pdt", m);
            } else {
                m.addProperty("sweep", 0.0);
                b.add("margin", m);
            }
        }
        return b;
    }

    /**
     * Requirement for short options: a short paired with a long of the same underlying and type
     * expiring no sooner needs the spread's width; a call covered by shares needs nothing; any
     * other short needs premium + max(20% of the underlying less the out-of-the-money amount, 10%).
     */
    private double optionRequirement(JsonObject a) {
        // longLeft and sharesLeft hold what is still free to pair or cover. Each short uses them
        // up in turn, with shorts taken in position order.
        Map<String, Double> longLeft = new HashMap<String, Double>();
        Map<String, Double> sharesLeft = new HashMap<String, Double>();
        List<JsonObject> shorts = new ArrayList<JsonObject>();
        for (JsonElement e : array(a, "positions")) {
            JsonObject p = e.getAsJsonObject();
            String symbol = str(p, "symbol");
            double q = num(p, "quantity", 0);
            if (!isOption(symbol)) {
                if (q > 0) {
                    sharesLeft.put(symbol, q);
                }
            } else if (q > 0) {
                longLeft.put(symbol, q);
            } else if (q < 0) {
                shorts.add(p);
            }
        }
        double total = 0;
        Instant now = quoteInstant();
        for (JsonObject p : shorts) {
            Contract s = parseContract(str(p, "symbol"));
            double left = -num(p, "quantity", 0);
            if (s == null) {
                continue;
            }
            // Longs are tried in HashMap order. A long pairs with the short when it has the same
            // underlying and type and expires no sooner.
            for (Map.Entry<String, Double> e : longLeft.entrySet()) {
                Contract l = parseContract(e.getKey());
                if (left <= 0 || l == null || e.getValue() <= 0 || !l.underlying.equals(s.underlying)
                        || l.call != s.call || l.expiration.isBefore(s.expiration)) {
                    continue;
                }
                double paired = Math.min(left, e.getValue());
                // Width counts only when the long is further out of the money. Short 2 calls at
                // 100 against one long 110 call use 10 × 100 × 1 = 1,000 and leave 1 short.
                double width = s.call ? l.strike - s.strike : s.strike - l.strike;
                total += Math.max(0, width) * 100 * paired;
                e.setValue(e.getValue() - paired);
                left -= paired;
            }
            if (left > 0 && s.call && sharesLeft.containsKey(s.underlying)) {
                // Each 100 free shares cover one short call; in the example, 100 shares cover the
                // last short and leave no shares free.
                double covered = Math.min(left, Math.floor(sharesLeft.get(s.underlying) / 100));
                sharesLeft.put(s.underlying, sharesLeft.get(s.underlying) - covered * 100);
                left -= covered;
            }
            if (left > 0) {
                double spot = num(security(s.underlying), "last", 0);
                double premium = optionPrice(s, spot, now);
                double outOfMoney = s.call ? Math.max(0, s.strike - spot) : Math.max(0, spot - s.strike);
                double floor = 0.10 * (s.call ? spot : s.strike);
                // Take a naked put at 90 with spot 100 and a model premium of 1.50. It is 10 out
                // of the money, and 20% of spot less that is 10, above the floor of 9, so the
                // requirement is (1.50 + 10) × 100 = 1,150 per contract.
                total += (premium + Math.max(0.20 * spot - outOfMoney, floor)) * 100 * left;
            }
        }
        return total;
    }

    /** Cash set aside for working orders that buy. */
    private double openOrderReserve(JsonObject a) {
        double reserved = 0;
        for (JsonElement e : array(a, "orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!isWorking(str(o, "status"))) {
                continue;
            }
            String type = str(o, "type");
            // Multileg orders reserve only as debits, at price × 100 × spread quantity; credit,
            // even and market spreads reserve nothing.
            if (o.has("leg")) {
                if ("debit".equals(type)) {
                    reserved += num(o, "price", 0) * 100 * spreadQuantity(o);
                }
                continue;
            }
            String side = str(o, "side");
            // Sell orders reserve nothing.
            if (side == null || !side.startsWith("buy")) {
                continue;
            }
            String symbol = o.has("option_symbol") ? str(o, "option_symbol") : str(o, "symbol");
            double price = num(o, "price", 0);
            // The unit price is the limit, otherwise the stop, otherwise the last price (0 if
            // unknown): a buy of 10 at a 50 limit reserves 500.
            if (price == 0) {
                price = num(o, "stop_price", 0);
            }
            if (price == 0) {
                double last = lastPrice(symbol);
                price = Double.isNaN(last) ? 0 : last;
            }
            reserved += num(o, "quantity", 0) * price * multiplier(symbol);
        }
        return reserved;
    }

    private static boolean isWorking(String status) {
        // Working means open, pending or partially filled; filled, canceled and any other status
        // do not count.
        return "open".equals(status) || "pending".equals(status) || "partially_filled".equals(status);
    }

    /** {"position": obj|arr} or the string "null" when there are none. */
    private JsonElement positions(JsonObject a) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement e : array(a, "positions")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("cost_basis", r2(num(p, "cost_basis", 0)));
            o.addProperty("date_acquired", str(p, "date_acquired"));
            // Each position needs an id; indexData and applyFill give one to every position.
            o.addProperty("id", p.get("id").getAsLong());
            o.add("quantity", quantity(num(p, "quantity", 0)));
            o.addProperty("symbol", str(p, "symbol"));
            list.add(o);
        }
        if (list.isEmpty()) {
            // No positions gives the string null.
            return new JsonPrimitive("null");
        }
        JsonObject positions = new JsonObject();
        positions.add("position", oneOrMany(list));
        return positions;
    }

    // ------------------------------------------------------------------ /v1/accounts/{acct}/...

    private Answer account(Request r) {
        String[] p = r.parts;
        JsonObject a = accounts.get(p[2]);
        if (a == null) {
            // An unknown account gets a 400 in the JSON error shape, not a 404.
            return error(400, "Account " + p[2] + " is not an account of this user.");
        }
        String what = p[3];
        if (p.length == 4 && r.method.equals("GET")) {
            if (what.equals("balances")) {
                return json("balances", balances(a));
            }
            if (what.equals("positions")) {
                return json("positions", positions(a));
            }
            if (what.equals("gainloss")) {
                return gainLoss(a, r);
            }
            if (what.equals("history")) {
                return accountHistory(a, r);
            }
            if (what.equals("orders")) {
                return orders(a);
            }
        }
        // Orders also take POST on the list, and GET, PUT and DELETE on a single order.
        if (what.equals("orders")) {
            if (p.length == 4 && r.method.equals("POST")) {
                return postOrder(a, r);
            }
            if (p.length == 5) {
                // Ids compare as text: 100001 matches, but 0100001 does not.
                JsonObject order = findOrder(a, p[4]);
                if (order == null) {
                    return error(400, "Order " + p[4] + " was not found in account " + p[2] + ".");
                }
                if (r.method.equals("GET")) {
                    return json("order", orderJson(order));
                }
                if (r.method.equals("PUT")) {
                    return changeOrder(a, order, r);
                }
                if (r.method.equals("DELETE")) {
                    return cancelOrder(order);
                }
            }
        }
        return notFound(r);
    }

    /** GET gainloss: {"gainloss":{"closed_position":[…]}} (always an array), newest first. */
    private Answer gainLoss(JsonObject a, Request r) {
        String symbol = r.param("symbol");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : array(a, "gainloss")) {
            JsonObject g = e.getAsJsonObject();
            // The symbol filter ignores case, and an empty filter lets every entry through.
            if (symbol != null && !symbol.isEmpty() && !symbol.equalsIgnoreCase(str(g, "symbol"))) {
                continue;
            }
            double cost = num(g, "cost", 0);
            double proceeds = num(g, "proceeds", 0);
            JsonObject o = new JsonObject();
            o.addProperty("close_date", str(g, "close_date"));
            o.addProperty("cost", r2(cost));
            // A cost of 1,000 and proceeds of 1,250 give a gain of 250, or 25%. The percentage is
            // taken over |cost| and is 0 when the cost is 0.
            o.addProperty("gain_loss", r2(proceeds - cost));
            o.addProperty("gain_loss_percent", cost == 0 ? 0.0 : r2((proceeds - cost) / Math.abs(cost) * 100));
            o.addProperty("open_date", str(g, "open_date"));
            o.addProperty("proceeds", r2(proceeds));
            o.add("quantity", quantity(num(g, "quantity", 0)));
            o.addProperty("symbol", str(g, "symbol"));
            // term is the number of days between the two dates' first ten characters, or 0 if
            // either is unreadable.
            o.addProperty("term", daysBetween(str(g, "open_date"), str(g, "close_date")));
            list.add(o);
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                // ISO date strings sort in date order, so this puts the newest first.
                return str(y, "close_date").compareTo(str(x, "close_date"));
            }
        });
        if (list.isEmpty()) {
            return json("gainloss", new JsonPrimitive("null"));
        }
        JsonArray closed = new JsonArray();
        for (JsonObject o : list) {
            closed.add(o);
        }
        JsonObject g = new JsonObject();
        g.add("closed_position", closed);
        return json("gainloss", g);
    }

    private static long daysBetween(String from, String to) {
        try {
            return ChronoUnit.DAYS.between(LocalDate.parse(from.substring(0, 10)), LocalDate.parse(to.substring(0, 10)));
        } catch (Exception e) {
            return 0;
        }
    }

    /** GET history[?type=trade&limit=N]: {"history":{"event": obj|arr}}, newest first. */
    private Answer accountHistory(JsonObject a, Request r) {
        String type = r.param("type");
        // A missing or zero limit returns all events.
        int limit = (int) parseNumber(r.param("limit"), 0);
        List<JsonObject> events = new ArrayList<JsonObject>();
        for (JsonElement e : array(a, "history")) {
            JsonObject event = e.getAsJsonObject();
            // The type filter ignores case.
            if (type == null || type.isEmpty() || type.equalsIgnoreCase(str(event, "type"))) {
                events.add(event);
            }
        }
        Collections.sort(events, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return str(y, "date").compareTo(str(x, "date"));
            }
        });
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonObject event : events) {
            if (limit > 0 && list.size() >= limit) {
                break;
            }
            // Copies go out, so the answer tree never holds the stored events themselves.
            list.add(event.deepCopy());
        }
        if (list.isEmpty()) {
            return json("history", new JsonPrimitive("null"));
        }
        JsonObject h = new JsonObject();
        h.add("event", oneOrMany(list));
        return json("history", h);
    }

    // ---- orders

    private JsonObject findOrder(JsonObject a, String id) {
        for (JsonElement e : array(a, "orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** GET orders: {"orders":{"order": obj|arr}} or {"orders":"null"}. */
    private Answer orders(JsonObject a) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement e : array(a, "orders")) {
            list.add(orderJson(e.getAsJsonObject()));
        }
        if (list.isEmpty()) {
            return json("orders", new JsonPrimitive("null"));
        }
        JsonObject o = new JsonObject();
        o.add("order", oneOrMany(list));
        return json("orders", o);
    }

    private static double spreadQuantity(JsonObject order) {
        if (order.has("quantity")) {
            return num(order, "quantity", 0);
        }
        // Without an order quantity, the spread quantity is the smallest leg quantity: legs of 2
        // and 4 give 2, and no legs give 0.
        double q = Double.MAX_VALUE;
        for (JsonElement leg : array(order, "leg")) {
            q = Math.min(q, num(leg.getAsJsonObject(), "quantity", 0));
        }
        return q == Double.MAX_VALUE ? 0 : q;
    }

    /** An order as the app reads it (Order.kt / OrderLeg.kt): every string there non-null. */
    private JsonObject orderJson(JsonObject s) {
        String status = str(s, "status");
        boolean multileg = s.has("leg");
        // A filled order reports its whole quantity as executed. Working orders report the rest as
        // remaining; final orders report 0.
        double quantity = multileg ? spreadQuantity(s) : num(s, "quantity", 0);
        boolean filled = "filled".equals(status);
        double exec = filled ? quantity : num(s, "exec_quantity", 0);
        double remaining = isWorking(status) ? quantity - exec : 0;
        double avg = num(s, "avg_fill_price", 0);
        String type = str(s, "type");
        String side = str(s, "side");
        if (side == null) {
            // An order stored without a side reads as sell for credit orders and buy otherwise.
            side = "credit".equals(type) ? "sell" : "buy";
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", s.get("id").getAsLong());
        o.addProperty("type", type);
        o.addProperty("symbol", str(s, "symbol"));
        o.addProperty("side", side);
        o.add("quantity", quantity(quantity));
        o.addProperty("status", status);
        o.addProperty("duration", str(s, "duration"));
        o.addProperty("price", r2(num(s, "price", 0)));
        if (s.has("stop_price")) {
            o.addProperty("stop_price", r2(num(s, "stop_price", 0)));
        }
        o.addProperty("avg_fill_price", avg);
        o.add("exec_quantity", quantity(exec));
        o.addProperty("last_fill_price", filled ? avg : 0.0);
        o.add("last_fill_quantity", quantity(filled ? quantity : 0));
        o.add("remaining_quantity", quantity(remaining));
        o.addProperty("create_date", str(s, "create_date"));
        o.addProperty("transaction_date", str(s, "transaction_date"));
        o.addProperty("class", str(s, "class"));
        if (s.has("option_symbol")) {
            o.addProperty("option_symbol", str(s, "option_symbol"));
        }
        if (s.has("reason_description")) {
            o.addProperty("reason_description", str(s, "reason_description"));
        }
        if (multileg) {
            JsonArray legs = array(s, "leg");
            o.addProperty("num_legs", legs.size());
            o.addProperty("strategy", str(s, "strategy") == null ? "custom" : str(s, "strategy"));
            JsonArray out = new JsonArray();
            int i = 0;
            for (JsonElement e : legs) {
                JsonObject leg = e.getAsJsonObject();
                i++;
                boolean option = leg.has("option_symbol");
                double legQuantity = num(leg, "quantity", 0);
                double legAvg = num(leg, "avg_fill_price", 0);
                JsonObject l = new JsonObject();
                // A leg's id is the order id times 10 plus the leg's position counted from 1, so
                // the second leg of order 100001 is 1000012.
                l.addProperty("id", s.get("id").getAsLong() * 10 + i);
                l.addProperty("type", type);
                // Option legs carry the order's symbol; equity legs carry their own.
                l.addProperty("symbol", option ? str(s, "symbol") : str(leg, "symbol"));
                l.addProperty("side", str(leg, "side"));
                l.add("quantity", quantity(legQuantity));
                l.addProperty("status", status);
                l.addProperty("duration", str(s, "duration"));
                l.addProperty("price", r2(num(s, "price", 0)));
                l.addProperty("avg_fill_price", legAvg);
                l.add("exec_quantity", quantity(filled ? legQuantity : 0));
                l.addProperty("last_fill_price", filled ? legAvg : 0.0);
                l.add("last_fill_quantity", quantity(filled ? legQuantity : 0));
                l.add("remaining_quantity", quantity(isWorking(status) ? legQuantity : 0));
                l.addProperty("create_date", str(s, "create_date"));
                l.addProperty("transaction_date", str(s, "transaction_date"));
                // Each leg's class follows whether the leg names an option.
                l.addProperty("class", option ? "option" : "equity");
                if (option) {
                    l.addProperty("option_symbol", str(leg, "option_symbol"));
                }
                out.add(l);
            }
            o.add("leg", out);
        }
        return o;
    }

    /** One leg of an incoming order. */
    private static final class LegRequest {
        String symbol;          // the instrument: a stock symbol or an OCC option symbol
        String side;
        Double quantity;
    }

    /** An incoming order (POST form). */
    private static final class OrderRequest {
        String orderClass;
        String symbol;
        String type;
        String duration;
        /**
         * price and stop are null when missing, unreadable or not finite.
         */
        Double price;
        Double stop;
        List<LegRequest> legs = new ArrayList<LegRequest>();
    }

    private OrderRequest readOrder(Request r) {
        OrderRequest o = new OrderRequest();
        o.symbol = r.param("symbol", "").trim().toUpperCase(Locale.US);
        // With no class given, side[0] means multileg, option_symbol means option, and anything
        // else means equity.
        o.orderClass = r.param("class", r.param("side[0]") != null ? "multileg"
                : r.param("option_symbol") != null ? "option" : "equity").toLowerCase(Locale.US);
        o.type = r.param("type", "").toLowerCase(Locale.US);
        o.duration = r.param("duration", "day").toLowerCase(Locale.US);
        o.price = parseDouble(r.param("price"));
        o.stop = parseDouble(r.param("stop"));
        if (o.orderClass.equals("multileg") || o.orderClass.equals("combo")) {
            // Legs are read from index 0 for as long as side[i] or option_symbol[i] is present, so
            // a gap ends the list.
            for (int i = 0; r.param("side[" + i + "]") != null || r.param("option_symbol[" + i + "]") != null; i++) {
                LegRequest leg = new LegRequest();
                String instrument = r.param("option_symbol[" + i + "]", "").trim().toUpperCase(Locale.US);
                // An empty or NULL option_symbol[i] names the order's own symbol, which is the
                // stock leg of a mixed order.
                leg.symbol = instrument.isEmpty() || instrument.equals("NULL") ? o.symbol : instrument;
                leg.side = r.param("side[" + i + "]", "").trim().toLowerCase(Locale.US);
                leg.quantity = parseDouble(r.param("quantity[" + i + "]"));
                o.legs.add(leg);
            }
        } else {
            LegRequest leg = new LegRequest();
            String option = r.param("option_symbol", "").trim().toUpperCase(Locale.US);
            // An option order takes option_symbol as its leg; without it, the leg uses symbol.
            leg.symbol = o.orderClass.equals("option") && !option.isEmpty() ? option : o.symbol;
            if (o.orderClass.equals("option") && option.isEmpty() && isOption(o.symbol)) {
                // When symbol is itself an OCC option, the order symbol becomes its root while the
                // leg keeps the full contract.
                o.symbol = parseContract(o.symbol) != null ? parseContract(o.symbol).root : o.symbol;
            }
            leg.side = r.param("side", "").trim().toLowerCase(Locale.US);
            leg.quantity = parseDouble(r.param("quantity"));
            o.legs.add(leg);
        }
        return o;
    }

    private static double heldQuantity(JsonObject a, String symbol) {
        for (JsonElement e : array(a, "positions")) {
            JsonObject p = e.getAsJsonObject();
            // The first position with the symbol, in any case, or 0 when there is none.
            if (symbol.equalsIgnoreCase(str(p, "symbol"))) {
                return num(p, "quantity", 0);
            }
        }
        return 0;
    }

    /** Option legs may say just buy/sell: opening or closing follows what is held. */
    private static String normalizeSide(JsonObject a, String symbol, String side) {
        if (!isOption(symbol)) {
            return side;
        }
        double held = heldQuantity(a, symbol);
        // Holding -2 turns buy into buy_to_close, and holding 0 turns sell into sell_to_open;
        // explicit sides pass through unchanged.
        if (side.equals("buy")) {
            return held < 0 ? "buy_to_close" : "buy_to_open";
        }
        if (side.equals("sell")) {
            return held > 0 ? "sell_to_close" : "sell_to_open";
        }
        return side;
    }

    private static boolean buys(String side) {
        // Every buy side counts: buy, buy_to_cover, buy_to_open and buy_to_close.
        return side.startsWith("buy");
    }

    private static final Set<String> EQUITY_SIDES = new HashSet<String>(Arrays.asList(
            "buy", "sell", "sell_short", "buy_to_cover"));
    private static final Set<String> OPTION_SIDES = new HashSet<String>(Arrays.asList(
            "buy_to_open", "buy_to_close", "sell_to_open", "sell_to_close"));

    private List<String> validate(JsonObject a, OrderRequest o) {
        List<String> problems = new ArrayList<String>();
        boolean multi = o.orderClass.equals("multileg") || o.orderClass.equals("combo");
        // A bad class stops validation here. The other checks all run, so the answer lists every
        // problem found.
        if (!multi && !o.orderClass.equals("equity") && !o.orderClass.equals("option")) {
            problems.add("Invalid order class: " + o.orderClass + ".");
            return problems;
        }
        Set<String> types = new HashSet<String>(multi
                ? Arrays.asList("market", "debit", "credit", "even")
                : Arrays.asList("market", "limit", "stop", "stop_limit"));
        if (!types.contains(o.type)) {
            problems.add("Invalid order type: " + o.type + ".");
        }
        if ((o.type.equals("limit") || o.type.equals("stop_limit") || o.type.equals("debit") || o.type.equals("credit"))
                && (o.price == null || o.price <= 0)) {
            problems.add("A price greater than zero is required for a " + o.type + " order.");
        }
        if ((o.type.equals("stop") || o.type.equals("stop_limit")) && (o.stop == null || o.stop <= 0)) {
            problems.add("A stop price greater than zero is required for a " + o.type + " order.");
        }
        if (o.legs.isEmpty()) {
            problems.add("The order has no legs.");
        }
        boolean cashAccount = accountType(a).equals("cash");
        for (LegRequest leg : o.legs) {
            boolean option = isOption(leg.symbol);
            if (option ? parseContract(leg.symbol) == null : security(leg.symbol) == null) {
                problems.add("Invalid symbol: " + leg.symbol + ".");
                continue;
            }
            // && binds before ||, so an option order with a stock leg, or an equity order with an
            // option leg, is rejected.
            if (o.orderClass.equals("option") && !option || o.orderClass.equals("equity") && option) {
                problems.add("Symbol " + leg.symbol + " does not fit an order of class " + o.orderClass + ".");
            }
            if (security(leg.symbol) != null && "index".equals(str(security(leg.symbol), "type"))) {
                problems.add(leg.symbol + " is an index and cannot be traded.");
            }
            // validate rewrites bare buy and sell option sides in place. postOrder stores the legs
            // afterwards, so the rewritten sides are the ones kept.
            leg.side = normalizeSide(a, leg.symbol, leg.side);
            if (!(option ? OPTION_SIDES : EQUITY_SIDES).contains(leg.side)) {
                problems.add("Invalid side for " + leg.symbol + ": " + leg.side + ".");
                continue;
            }
            if (leg.quantity == null || leg.quantity <= 0) {
                problems.add("Quantity must be greater than zero.");
                continue;
            }
            double held = heldQuantity(a, leg.symbol);
            // Selling more than is held is refused; with nothing held, the message says only 0
            // held.
            if ((leg.side.equals("sell") || leg.side.equals("sell_to_close")) && leg.quantity > held) {
                problems.add("Cannot sell " + fmt(leg.quantity) + " " + leg.symbol + ": only "
                        + fmt(Math.max(0, held)) + " held.");
            }
            if ((leg.side.equals("buy_to_cover") || leg.side.equals("buy_to_close")) && leg.quantity > -held) {
                problems.add("Cannot buy to close " + fmt(leg.quantity) + " " + leg.symbol + ": only "
                        + fmt(Math.max(0, -held)) + " held short.");
            }
            if (cashAccount && leg.side.equals("sell_short")) {
                problems.add("Short selling is not allowed in a cash account.");
            }
        }
        return problems;
    }

    private static String fmt(double q) {
        // Whole numbers print without .0: 3.0 gives 3, while 2.5 stays 2.5.
        return q == Math.rint(q) ? String.valueOf((long) q) : String.valueOf(q);
    }

    /** The price one unit fills at now: the ask when buying, the bid when selling. */
    private double marketPrice(String symbol, String side) {
        // The fill price is the ask when buying and the bid when selling.
        return buys(side) ? ask(symbol) : bid(symbol);
    }

    private double commission(OrderRequest o) {
        JsonObject rates = obj(data, "commission");
        double total = 0;
        boolean equityLeg = false;
        for (LegRequest leg : o.legs) {
            if (isOption(leg.symbol)) {
                // Option legs pay per contract; a flat equity fee is charged once if any leg is
                // stock. Two option legs of 5 contracts at 0.35 cost 3.50. Missing rates count as
                // 0.
                total += num(rates, "option_per_contract", 0) * (leg.quantity == null ? 0 : leg.quantity);
            } else {
                equityLeg = true;
            }
        }
        return r2(total + (equityLeg ? num(rates, "equity", 0) : 0));
    }

    /** What the order costs (positive), before commission. */
    private double orderCost(OrderRequest o) {
        boolean multi = o.legs.size() > 1 || o.orderClass.equals("multileg") || o.orderClass.equals("combo");
        // Priced multileg orders cost price × 100 × the smallest leg quantity; even orders cost 0.
        if (multi && !o.type.equals("market")) {
            double spread = Double.MAX_VALUE;
            for (LegRequest leg : o.legs) {
                spread = Math.min(spread, leg.quantity);
            }
            double price = o.type.equals("even") || o.price == null ? 0 : o.price;
            return r2(price * 100 * spread);
        }
        double net = 0;
        for (LegRequest leg : o.legs) {
            double unit;
            // Single orders use the limit price or the stop price; market legs use the ask or bid.
            if (!multi && (o.type.equals("limit") || o.type.equals("stop_limit"))) {
                unit = o.price;
            } else if (!multi && o.type.equals("stop")) {
                unit = o.stop;
            } else {
                unit = marketPrice(leg.symbol, leg.side);
            }
            double value = unit * leg.quantity * multiplier(leg.symbol);
            // Buys add and sells subtract, and the absolute net is the cost: buying 10 at a 50
            // limit costs 500.
            net += buys(leg.side) ? value : -value;
        }
        return r2(Math.abs(net));
    }

    private static String strategy(List<LegRequest> legs, Map<String, Contract> contracts) {
        // Two option legs of one type and expiration form a spread. One type and strike with
        // different dates form a calendar. A call and a put of one date form a straddle at equal
        // strikes, otherwise a strangle.
        if (legs.size() == 2 && contracts.size() == 2) {
            Contract x = contracts.get(legs.get(0).symbol);
            Contract y = contracts.get(legs.get(1).symbol);
            if (x != null && y != null) {
                if (x.call == y.call && x.expiration.equals(y.expiration)) {
                    return "spread";
                }
                if (x.call == y.call && x.strike == y.strike) {
                    return "calendar";
                }
                if (x.call != y.call && x.expiration.equals(y.expiration)) {
                    return x.strike == y.strike ? "straddle" : "strangle";
                }
            }
        }
        // A multi-leg order with a non-option leg reads as covered_stock; anything else is custom.
        return legs.size() > 1 && contracts.size() < legs.size() ? "covered_stock" : "custom";
    }

    /** Day trades in the last five weekdays: days on which a symbol was both bought and sold. */
    private int dayTrades(JsonObject a) {
        LocalDate since = nowNy().toLocalDate();
        // Stepping four weekdays back from today gives a five-weekday window, today included.
        for (int i = 0; i < 4; i++) {
            since = previousWeekday(since);
        }
        Map<String, Integer> sides = new HashMap<String, Integer>();
        for (JsonElement e : array(a, "orders")) {
            JsonObject o = e.getAsJsonObject();
            String date = str(o, "transaction_date");
            // Only filled orders inside the window count; dates are compared by their yyyy-MM-dd
            // prefix.
            if (!"filled".equals(str(o, "status")) || date == null || date.substring(0, 10).compareTo(since.toString()) < 0) {
                continue;
            }
            List<String[]> legs = new ArrayList<String[]>();
            if (o.has("leg")) {
                for (JsonElement l : array(o, "leg")) {
                    JsonObject leg = l.getAsJsonObject();
                    legs.add(new String[] {leg.has("option_symbol") ? str(leg, "option_symbol") : str(leg, "symbol"), str(leg, "side")});
                }
            } else {
                legs.add(new String[] {o.has("option_symbol") ? str(o, "option_symbol") : str(o, "symbol"), str(o, "side")});
            }
            for (String[] leg : legs) {
                String key = leg[0] + "|" + date.substring(0, 10);
                // For each symbol and date, bit 1 marks a buy and bit 2 a sell; a value of 3 means
                // both, which counts as one day trade.
                int bit = leg[1] != null && leg[1].startsWith("buy") ? 1 : 2;
                sides.put(key, (sides.containsKey(key) ? sides.get(key) : 0) | bit);
            }
        }
        int count = 0;
        for (int v : sides.values()) {
            if (v == 3) {
                count++;
            }
        }
        return count;
    }

    /** POST orders: a preview (preview=true) or a placed order. */
    private Answer postOrder(JsonObject a, Request r) {
        // preview must be the text true, in any case.
        boolean preview = "true".equalsIgnoreCase(r.param("preview"));
        OrderRequest o = readOrder(r);
        List<String> problems = validate(a, o);
        if (!problems.isEmpty()) {
            return errors(400, problems);
        }
        boolean multi = o.orderClass.equals("multileg") || o.orderClass.equals("combo");
        Map<String, Contract> contracts = new LinkedHashMap<String, Contract>();
        for (LegRequest leg : o.legs) {
            Contract c = parseContract(leg.symbol);
            if (c != null) {
                contracts.put(leg.symbol, c);
            }
        }
        // A multileg order with no symbol takes the first option's underlying, or else the first
        // leg's symbol.
        if (multi && o.symbol.isEmpty()) {
            Contract first = contracts.isEmpty() ? null : contracts.values().iterator().next();
            o.symbol = first != null ? first.underlying : o.legs.get(0).symbol;
        }
        // Option orders report the underlying; the contract exists because validate accepted the
        // leg.
        if (!multi && o.orderClass.equals("option") && (o.symbol.isEmpty() || isOption(o.symbol))) {
            o.symbol = contracts.get(o.legs.get(0).symbol).underlying;
        }
        // A preview is answered before any id is taken or anything is stored.
        if (preview) {
            return previewAnswer(a, o, multi, contracts);
        }
        String now = MILLIS_Z.format(ZonedDateTime.now(UTC));
        JsonObject s = new JsonObject();
        long id = nextOrderId++;
        s.addProperty("id", id);
        s.addProperty("class", o.orderClass);
        s.addProperty("symbol", o.symbol);
        s.addProperty("type", o.type);
        s.addProperty("duration", o.duration);
        // The price is stored for limit, stop_limit, debit, credit and even orders when one is
        // sent; the stop only for stop and stop_limit orders.
        if (o.price != null && !o.type.equals("market") && !o.type.equals("stop")) {
            s.addProperty("price", o.price);
        }
        if (o.stop != null && (o.type.equals("stop") || o.type.equals("stop_limit"))) {
            s.addProperty("stop_price", o.stop);
        }
        s.addProperty("status", "open");
        s.addProperty("create_date", now);
        s.addProperty("transaction_date", now);
        if (multi) {
            JsonArray legs = new JsonArray();
            double spread = Double.MAX_VALUE;
            for (LegRequest leg : o.legs) {
                JsonObject l = new JsonObject();
                if (isOption(leg.symbol)) {
                    l.addProperty("option_symbol", leg.symbol);
                } else {
                    l.addProperty("symbol", leg.symbol);
                }
                l.addProperty("side", leg.side);
                l.add("quantity", quantity(leg.quantity));
                legs.add(l);
                spread = Math.min(spread, leg.quantity);
            }
            s.add("leg", legs);
            // The stored spread quantity is the smallest leg quantity.
            s.add("quantity", quantity(spread));
            s.addProperty("side", o.type.equals("credit") ? "sell" : "buy");
            s.addProperty("strategy", strategy(o.legs, contracts));
        } else {
            LegRequest leg = o.legs.get(0);
            if (isOption(leg.symbol)) {
                s.addProperty("option_symbol", leg.symbol);
            }
            s.addProperty("side", leg.side);
            s.add("quantity", quantity(leg.quantity));
        }
        storedArray(a, "orders").add(s);
        // Only market orders placed while the market is open fill at once. Every other order stays
        // open, since only this path and changeOrder ever call fill.
        if (o.type.equals("market") && "open".equals(marketState())) {
            fill(a, s);
        }
        return orderAccepted(s);
    }

    private Answer previewAnswer(JsonObject a, OrderRequest o, boolean multi, Map<String, Contract> contracts) {
        double orderCost = orderCost(o);
        double commission = commission(o);
        LegRequest first = o.legs.get(0);
        JsonObject p = new JsonObject();
        p.addProperty("status", "ok");
        p.addProperty("commission", commission);
        // cost includes the commission; order_cost does not.
        p.addProperty("cost", r2(orderCost + commission));
        p.addProperty("fees", 0.0);
        p.addProperty("symbol", o.symbol);
        p.add("quantity", quantity(first.quantity));
        p.addProperty("side", first.side);
        p.addProperty("type", o.type);
        p.addProperty("duration", o.duration);
        p.addProperty("result", true);
        if (o.price != null && !o.type.equals("market") && !o.type.equals("stop") && !o.type.equals("even")) {
            p.addProperty("price", o.price);
        }
        if (o.stop != null && (o.type.equals("stop") || o.type.equals("stop_limit"))) {
            p.addProperty("stop", o.stop);
        }
        p.addProperty("order_cost", orderCost);
        // Margin accounts show half the cost as the margin change, so a 500 order gives 250.
        p.addProperty("margin_change", accountType(a).equals("cash") ? 0.0 : r2(orderCost / 2));
        p.addProperty("request_date", MILLIS_Z.format(ZonedDateTime.now(UTC)));
        p.addProperty("extended_hours", false);
        p.addProperty("class", o.orderClass);
        p.addProperty("strategy", multi ? strategy(o.legs, contracts) : o.orderClass);
        // dayTrades counts the account's already filled orders, not this one.
        p.addProperty("day_trades", dayTrades(a));
        if (!multi && isOption(first.symbol)) {
            p.addProperty("option_symbol", first.symbol);
        }
        if (multi) {
            JsonArray legs = new JsonArray();
            for (LegRequest leg : o.legs) {
                JsonObject l = new JsonObject();
                l.addProperty(isOption(leg.symbol) ? "option_symbol" : "symbol", leg.symbol);
                l.addProperty("side", leg.side);
                l.add("quantity", quantity(leg.quantity));
                legs.add(l);
            }
            p.add("leg", legs);
        }
        return json("order", p);
    }

    private Answer orderAccepted(JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.get("id").getAsLong());
        o.addProperty("status", "ok");
        // A name-based UUID of order-<id>, so a given id always gives the same partner_id.
        o.addProperty("partner_id", UUID.nameUUIDFromBytes(("order-" + s.get("id").getAsString()).getBytes(StandardCharsets.UTF_8)).toString());
        return json("order", o);
    }

    /** PUT orders/{id}: new type, duration, price, stop for a working order. */
    private Answer changeOrder(JsonObject a, JsonObject s, Request r) {
        // Only working orders can change; any other order gets a 400.
        if (!isWorking(str(s, "status"))) {
            return error(400, "Order " + s.get("id").getAsString() + " is " + str(s, "status") + " and cannot be changed.");
        }
        boolean multi = s.has("leg");
        String type = r.param("type", str(s, "type")).toLowerCase(Locale.US);
        String duration = r.param("duration", str(s, "duration")).toLowerCase(Locale.US);
        // Values that are not sent keep the stored ones. A price that is sent but unreadable
        // becomes null and fails the check below.
        Double price = r.param("price") != null ? parseDouble(r.param("price")) : s.has("price") ? num(s, "price", 0) : null;
        Double stop = r.param("stop") != null ? parseDouble(r.param("stop")) : s.has("stop_price") ? num(s, "stop_price", 0) : null;
        List<String> problems = new ArrayList<String>();
        Set<String> types = new HashSet<String>(multi
                ? Arrays.asList("market", "debit", "credit", "even")
                : Arrays.asList("market", "limit", "stop", "stop_limit"));
        if (!types.contains(type)) {
            problems.add("Invalid order type: " + type + ".");
        }
        boolean needsPrice = type.equals("limit") || type.equals("stop_limit") || type.equals("debit") || type.equals("credit");
        boolean needsStop = type.equals("stop") || type.equals("stop_limit");
        if (needsPrice && (price == null || price <= 0)) {
            problems.add("A price greater than zero is required for a " + type + " order.");
        }
        if (needsStop && (stop == null || stop <= 0)) {
            problems.add("A stop price greater than zero is required for a " + type + " order.");
        }
        if (!problems.isEmpty()) {
            return errors(400, problems);
        }
        s.addProperty("type", type);
        s.addProperty("duration", duration);
        // Price and stop are cleared and set again only when the new type needs them, so a limit
        // order changed to market loses its price.
        s.remove("price");
        s.remove("stop_price");
        if (needsPrice) {
            s.addProperty("price", price);
        }
        if (needsStop) {
            s.addProperty("stop_price", stop);
        }
        s.addProperty("transaction_date", MILLIS_Z.format(ZonedDateTime.now(UTC)));
        // Changing an order to market while the market is open fills it at once, just as placing
        // one does.
        if (type.equals("market") && "open".equals(marketState())) {
            fill(a, s);
        }
        return orderAccepted(s);
    }

    /** DELETE orders/{id}: a working order becomes canceled. */
    private Answer cancelOrder(JsonObject s) {
        if (!isWorking(str(s, "status"))) {
            return error(400, "Order " + s.get("id").getAsString() + " is " + str(s, "status") + " and cannot be canceled.");
        }
        // Canceling only marks the order; reserves are worked out from the working orders each
        // time, so nothing else needs undoing.
        s.addProperty("status", "canceled");
        s.addProperty("transaction_date", MILLIS_Z.format(ZonedDateTime.now(UTC)));
        return orderAccepted(s);
    }

    /** Fills a stored order at the market: positions, cash, gains and history follow. */
    private void fill(JsonObject a, JsonObject s) {
        JsonObject rates = obj(data, "commission");
        if (s.has("leg")) {
            double net = 0;
            double spread = spreadQuantity(s);
            boolean equityCharged = false;
            for (JsonElement e : array(s, "leg")) {
                JsonObject leg = e.getAsJsonObject();
                String symbol = leg.has("option_symbol") ? str(leg, "option_symbol") : str(leg, "symbol");
                String side = str(leg, "side");
                double q = num(leg, "quantity", 0);
                // Each leg fills at its market side. Option legs pay commission per contract, and
                // the equity fee is charged only once across the stock legs.
                double price = marketPrice(symbol, side);
                double commission;
                if (isOption(symbol)) {
                    commission = num(rates, "option_per_contract", 0) * q;
                } else {
                    commission = equityCharged ? 0 : num(rates, "equity", 0);
                    equityCharged = true;
                }
                applyFill(a, symbol, buys(side) ? q : -q, price, commission);
                leg.addProperty("avg_fill_price", price);
                net += (buys(side) ? price : -price) * q;
            }
            // The order's average is the net per spread unit, per share: a call bought at 5.00 and
            // one sold at 3.00 give 2.00.
            s.addProperty("avg_fill_price", r2(spread == 0 ? 0 : net / spread));
        } else {
            String symbol = s.has("option_symbol") ? str(s, "option_symbol") : str(s, "symbol");
            String side = str(s, "side");
            double q = num(s, "quantity", 0);
            double price = marketPrice(symbol, side);
            // Single orders pay per contract for options, or the flat equity fee for stock.
            double commission = isOption(symbol) ? num(rates, "option_per_contract", 0) * q : num(rates, "equity", 0);
            applyFill(a, symbol, buys(side) ? q : -q, price, commission);
            s.addProperty("avg_fill_price", price);
        }
        s.addProperty("status", "filled");
        s.addProperty("transaction_date", MILLIS_Z.format(ZonedDateTime.now(UTC)));
    }

    /** Buys (delta > 0) or sells (delta < 0) at price: the position, cash, gains and history change. */
    private void applyFill(JsonObject a, String symbol, double delta, double price, double commission) {
        int mult = multiplier(symbol);
        String now = MILLIS_Z.format(ZonedDateTime.now(UTC));
        JsonArray positions = storedArray(a, "positions");
        JsonObject p = null;
        // If several positions match, the last one is the one changed.
        for (JsonElement e : positions) {
            if (symbol.equalsIgnoreCase(str(e.getAsJsonObject(), "symbol"))) {
                p = e.getAsJsonObject();
            }
        }
        double held = p == null ? 0 : num(p, "quantity", 0);
        double basis = p == null ? 0 : num(p, "cost_basis", 0);
        double opening = delta;
        // A fill against the held direction closes first, and the closing part takes a share of
        // the basis in proportion to the quantity closed.
        if (held != 0 && Math.signum(held) != Math.signum(delta)) {
            double closing = Math.min(Math.abs(delta), Math.abs(held));
            double basisPart = basis * closing / Math.abs(held);
            double tradeValue = closing * price * mult;
            // Closing a long, the cost is the basis and the proceeds are the sale. Closing a
            // short, the cost is what buying back paid and the proceeds are the negated basis:
            // short 10 with a basis of -500, bought back at 40, gives a cost of 400, proceeds of
            // 500 and a gain of 100.
            double cost = held > 0 ? basisPart : tradeValue;
            double proceeds = held > 0 ? tradeValue : -basisPart;
            JsonObject g = new JsonObject();
            g.addProperty("symbol", symbol);
            g.add("quantity", quantity(closing));
            g.addProperty("cost", r2(cost));
            g.addProperty("proceeds", r2(proceeds));
            g.addProperty("open_date", str(p, "date_acquired"));
            g.addProperty("close_date", now);
            storedArray(a, "gainloss").add(g);
            a.addProperty("close_pl", r2(num(a, "close_pl", 0) + proceeds - cost));
            held += Math.signum(delta) * closing;
            basis -= basisPart;
            // What is left of delta opens in its own direction. Holding 10 with a basis of 1,000
            // and selling 15 at 120 closes 10 for a 200 gain, then opens -5 with a basis of -600.
            opening = Math.signum(delta) * (Math.abs(delta) - closing);
            if (held == 0) {
                // A position closed to 0 is removed.
                positions.remove(p);
                p = null;
            } else {
                p.add("quantity", quantity(held));
                p.addProperty("cost_basis", r2(basis));
            }
        }
        // Opening adds to a position in the same direction, or creates one with the next id.
        if (opening != 0) {
            if (p == null) {
                p = new JsonObject();
                p.addProperty("symbol", symbol);
                p.addProperty("id", nextPositionId++);
                p.addProperty("date_acquired", now);
                p.addProperty("cost_basis", 0.0);
                p.add("quantity", quantity(0));
                positions.add(p);
            }
            p.add("quantity", quantity(num(p, "quantity", 0) + opening));
            // The basis moves by the signed value, so shorts carry a negative basis.
            p.addProperty("cost_basis", r2(num(p, "cost_basis", 0) + opening * price * mult));
        }
        // Cash falls on buys and rises on sales, less commission: buying 10 at 50 with a
        // commission of 1 gives -501.
        double amount = r2(-delta * price * mult - commission);
        a.addProperty("cash", r2(num(a, "cash", 0) + amount));
        Contract c = parseContract(symbol);
        JsonObject trade = new JsonObject();
        trade.addProperty("commission", r2(commission));
        // Options are described as CALL or PUT, the root, the MM/dd/yy date and the strike; stocks
        // use the upper-cased description.
        trade.addProperty("description", c != null
                ? (c.call ? "CALL " : "PUT ") + c.root + " " + OPTION_DATE_SHORT.format(c.expiration) + " " + fmt(c.strike)
                : str(security(symbol), "description").toUpperCase(Locale.US));
        trade.addProperty("price", price);
        trade.addProperty("quantity", delta);
        trade.addProperty("symbol", symbol);
        trade.addProperty("trade_type", c != null ? "Option" : "Equity");
        JsonObject event = new JsonObject();
        event.addProperty("type", "trade");
        event.addProperty("amount", amount);
        // History dates are the New York date at midnight, with a Z.
        event.addProperty("date", nowNy().toLocalDate() + "T00:00:00Z");
        event.add("trade", trade);
        storedArray(a, "history").add(event);
    }

    // ------------------------------------------------------------------ /v1/watchlists

    private JsonObject findWatchlist(String id) {
        for (JsonElement e : array(data, "watchlists")) {
            // Ids must match exactly, including case.
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject watchlistSummary(JsonObject w) {
        JsonObject o = new JsonObject();
        o.addProperty("name", str(w, "name"));
        o.addProperty("id", str(w, "id"));
        o.addProperty("public_id", str(w, "public_id"));
        return o;
    }

    /** {"watchlist":{name,id,public_id,"items":{"item": obj|arr} | "null"}} */
    private Answer watchlistDetail(JsonObject w) {
        JsonObject o = watchlistSummary(w);
        List<JsonElement> items = new ArrayList<JsonElement>();
        for (JsonElement e : array(w, "symbols")) {
            JsonObject item = new JsonObject();
            item.addProperty("symbol", e.getAsString());
            // An item's id is its lower-cased symbol.
            item.addProperty("id", e.getAsString().toLowerCase(Locale.US));
            items.add(item);
        }
        if (items.isEmpty()) {
            // An empty list gives items the string null.
            o.addProperty("items", "null");
        } else {
            JsonObject i = new JsonObject();
            i.add("item", oneOrMany(items));
            o.add("items", i);
        }
        return json("watchlist", o);
    }

    private Answer allWatchlists() {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement e : array(data, "watchlists")) {
            list.add(watchlistSummary(e.getAsJsonObject()));
        }
        JsonObject o = new JsonObject();
        // A single list goes out as an object; none, or several, go out as an array.
        o.add("watchlist", list.size() == 1 ? list.get(0) : toArray(list));
        return json("watchlists", o);
    }

    private static void addSymbols(JsonObject w, String symbols) {
        JsonArray list = storedArray(w, "symbols");
        for (String s : symbolList(symbols)) {
            // Symbols are upper-cased and each is added only once.
            if (!list.contains(new JsonPrimitive(s))) {
                list.add(s);
            }
        }
    }

    private Answer watchlists(Request r) {
        String[] p = r.parts;
        if (p.length == 2) {
            if (r.method.equals("GET")) {
                return allWatchlists();
            }
            if (r.method.equals("POST")) {
                String name = r.param("name", "").trim();
                if (name.isEmpty()) {
                    return error(400, "A watchlist needs a name.");
                }
                // The id is a slug of the name: My Tech List! becomes my-tech-list, and a name
                // with no letters or digits becomes watchlist.
                String base = name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-+|-+$", "");
                if (base.isEmpty()) {
                    base = "watchlist";
                }
                String id = base;
                // A taken id gets -2, -3 and so on added until it is free.
                for (int i = 2; findWatchlist(id) != null; i++) {
                    id = base + "-" + i;
                }
                JsonObject w = new JsonObject();
                w.addProperty("id", id);
                w.addProperty("name", name);
                w.addProperty("public_id", "public-" + randomToken(10).toLowerCase(Locale.US));
                w.add("symbols", new JsonArray());
                addSymbols(w, r.param("symbols"));
                storedArray(data, "watchlists").add(w);
                return watchlistDetail(w);
            }
            return notFound(r);
        }
        JsonObject w = findWatchlist(p[2]);
        if (w == null) {
            return error(404, "Watchlist " + p[2] + " was not found.");
        }
        if (p.length == 3) {
            if (r.method.equals("GET")) {
                return watchlistDetail(w);
            }
            if (r.method.equals("PUT")) {
                String name = r.param("name", "").trim();
                // An empty name leaves the name unchanged. Symbols, when sent, replace the list,
                // and an empty value clears it.
                if (!name.isEmpty()) {
                    w.addProperty("name", name);
                }
                if (r.param("symbols") != null) {
                    w.add("symbols", new JsonArray());
                    addSymbols(w, r.param("symbols"));
                }
                return watchlistDetail(w);
            }
            if (r.method.equals("DELETE")) {
                // Deleting answers with the watch lists that remain.
                array(data, "watchlists").remove(w);
                return allWatchlists();
            }
        }
        if (p.length >= 4 && p[3].equals("symbols")) {
            if (p.length == 4 && r.method.equals("POST")) {
                addSymbols(w, r.param("symbols"));
                return watchlistDetail(w);
            }
            if (p.length == 5 && r.method.equals("DELETE")) {
                // Removal matches the upper-cased symbol.
                array(w, "symbols").remove(new JsonPrimitive(p[4].toUpperCase(Locale.US)));
                return watchlistDetail(w);
            }
        }
        return notFound(r);
    }

    // ------------------------------------------------------------------ /v1/discover

    /** {"news":[…],"gainers":[…],"losers":[…],"sectorPerformance":[…]} (changePercent as a fraction). */
    private Answer discover() {
        JsonObject source = obj(data, "discover");
        ZonedDateTime now = ZonedDateTime.now(UTC);
        JsonArray news = new JsonArray();
        for (JsonElement e : array(source, "news")) {
            JsonObject n = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("headline", str(n, "headline"));
            // Each news time is now minus the item's hours_ago.
            o.addProperty("datetime", MILLIS_Z.format(now.minusSeconds(Math.round(num(n, "hours_ago", 0) * 3600))));
            o.addProperty("source", str(n, "source"));
            o.addProperty("url", str(n, "url"));
            news.add(o);
        }
        List<JsonObject> stocks = new ArrayList<JsonObject>();
        for (JsonObject sec : securities.values()) {
            // Only stocks with a positive prevclose rank as movers.
            if ("stock".equals(str(sec, "type")) && num(sec, "prevclose", 0) > 0) {
                stocks.add(sec);
            }
        }
        Collections.sort(stocks, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                // Sorted by change, largest gain first.
                return Double.compare(changeFraction(y), changeFraction(x));
            }
        });
        int movers = (int) num(source, "movers", 5);
        JsonArray gainers = new JsonArray();
        JsonArray losers = new JsonArray();
        // Gainers come from the top while their change is positive, and losers from the bottom
        // while negative, each up to movers (default 5).
        for (int i = 0; i < stocks.size() && gainers.size() < movers; i++) {
            if (changeFraction(stocks.get(i)) > 0) {
                gainers.add(mover(stocks.get(i)));
            }
        }
        for (int i = stocks.size() - 1; i >= 0 && losers.size() < movers; i--) {
            if (changeFraction(stocks.get(i)) < 0) {
                losers.add(mover(stocks.get(i)));
            }
        }
        JsonArray sectors = new JsonArray();
        for (JsonElement e : array(source, "sectorPerformance")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("type", "sector");
            o.addProperty("name", str(s, "name"));
            o.addProperty("performance", num(s, "performance", 0));
            o.addProperty("lastUpdated", quoteInstant().toEpochMilli());
            sectors.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("news", news);
        o.add("gainers", gainers);
        o.add("losers", losers);
        o.add("sectorPerformance", sectors);
        return json(o);
    }

    private static double changeFraction(JsonObject sec) {
        double prev = num(sec, "prevclose", 0);
        // A fraction: last 110 against a prevclose of 100 gives 0.10.
        return prev == 0 ? 0 : (num(sec, "last", 0) - prev) / prev;
    }

    private static JsonObject mover(JsonObject sec) {
        JsonObject o = new JsonObject();
        o.addProperty("symbol", str(sec, "symbol"));
        o.addProperty("companyName", str(sec, "description"));
        o.addProperty("latestPrice", r2(num(sec, "last", 0)));
        o.addProperty("change", r2(num(sec, "last", 0) - num(sec, "prevclose", 0)));
        o.addProperty("changePercent", r6(changeFraction(sec)));
        return o;
    }

    // ------------------------------------------------------------------ iextrading / iexapis

    /** GET /1.0/stock/market/crypto: a top-level array of crypto quotes. */
    private Answer crypto() {
        JsonArray list = new JsonArray();
        long time = quoteInstant().toEpochMilli();
        for (JsonElement e : array(data, "crypto")) {
            JsonObject c = e.getAsJsonObject();
            double last = num(c, "latestPrice", 0);
            double prev = num(c, "previousClose", last);
            // The half spread is 0.02% of the price, but at least 0.01, or at least 0.0001 for
            // prices under 10: 30,000 gives 6.0 and 2 gives 0.0004.
            double half = Math.max(last * 0.0002, last < 10 ? 0.0001 : 0.01);
            JsonObject o = new JsonObject();
            o.addProperty("symbol", str(c, "symbol"));
            o.addProperty("companyName", str(c, "companyName"));
            o.addProperty("primaryExchange", "");
            o.addProperty("sector", "cryptocurrency");
            o.addProperty("calculationPrice", "realtime");
            o.addProperty("open", num(c, "open", last));
            // The open is stamped six hours before the quote time.
            o.addProperty("openTime", time - 6 * 3600 * 1000L);
            o.addProperty("close", last);
            o.addProperty("closeTime", time);
            o.addProperty("high", num(c, "high", last));
            o.addProperty("low", num(c, "low", last));
            o.addProperty("latestPrice", last);
            o.addProperty("latestSource", "Real time price");
            o.addProperty("latestTime", DateTimeFormatter.ofPattern("h:mm:ss a", Locale.US).format(Instant.ofEpochMilli(time).atZone(NEW_YORK)));
            o.addProperty("latestUpdate", time);
            o.addProperty("latestVolume", num(c, "latestVolume", 0));
            o.addProperty("previousClose", prev);
            o.addProperty("change", r4(last - prev));
            o.addProperty("changePercent", prev == 0 ? 0.0 : r6((last - prev) / prev));
            o.addProperty("bidPrice", r4(last - half));
            o.addProperty("bidSize", num(c, "bidSize", 0));
            o.addProperty("askPrice", r4(last + half));
            o.addProperty("askSize", num(c, "askSize", 0));
            list.add(o);
        }
        return json(list);
    }

    /** /v1/stock/{S}/batch?types=…&range=1y and /v1/stock/{S}/splits[/5y] (cloud.iexapis.com). */
    private Answer iex(Request r) {
        String[] p = r.parts;
        // Needs /v1/stock/{S}/{what} with GET.
        if (p.length < 4 || !r.method.equals("GET")) {
            return notFound(r);
        }
        String symbol = p[2].toUpperCase(Locale.US);
        JsonObject sec = security(symbol);
        JsonObject extra = obj(obj(data, "iex"), symbol);
        // A symbol is known when it is loaded or has an iex entry in the data.
        if (sec == null && extra == null) {
            return text(404, "Unknown symbol");
        }
        if (p[3].equals("splits")) {
            // Splits take an optional range segment, which defaults to 1m.
            return json(splits(extra, p.length > 4 ? p[4] : "1m"));
        }
        if (!p[3].equals("batch")) {
            return notFound(r);
        }
        // The default batch types cover the company screen; unknown types are skipped.
        List<String> types = lowerList(r.param("types", "company,logo,news,dividends,peers,volume-by-venue"));
        String range = r.param("range", "1m");
        JsonObject o = new JsonObject();
        for (String type : types) {
            if (type.equals("company")) {
                o.add("company", company(symbol, sec, extra));
            } else if (type.equals("logo")) {
                JsonObject logo = new JsonObject();
                logo.addProperty("url", extra != null && str(extra, "logo") != null ? str(extra, "logo") : "");
                o.add("logo", logo);
            } else if (type.equals("news")) {
                o.add("news", companyNews(symbol, extra, (int) parseNumber(r.param("last"), 10)));
            } else if (type.equals("dividends")) {
                o.add("dividends", dividends(extra, range));
            } else if (type.equals("peers")) {
                o.add("peers", peers(symbol, sec, extra));
            } else if (type.equals("volume-by-venue")) {
                o.add("volume-by-venue", volumeByVenue(sec));
            } else if (type.equals("splits")) {
                o.add("splits", splits(extra, range));
            }
        }
        return json(o);
    }

    private static String exchangeName(String code) {
        if ("Q".equals(code)) {
            return "NASDAQ";
        }
        if ("N".equals(code)) {
            return "New York Stock Exchange";
        }
        if ("P".equals(code)) {
            return "NYSE Arca";
        }
        if ("I".equals(code)) {
            return "Index";
        }
        return "";
    }

    private static JsonObject company(String symbol, JsonObject sec, JsonObject extra) {
        JsonObject given = obj(extra, "company");
        JsonObject o = given != null ? given.deepCopy() : new JsonObject();
        o.addProperty("symbol", symbol);
        String[] keys = {"companyName", "CEO", "industry", "sector", "exchange", "description", "website", "issueType"};
        // Fallbacks fill only the keys that are missing or null in the given company: the
        // description for the names, the exchange's full name, and issueType et for ETFs or cs
        // otherwise.
        String[] fallbacks = {sec != null ? str(sec, "description") : symbol, "", "", "",
                sec != null ? exchangeName(str(sec, "exchange")) : "", sec != null ? str(sec, "description") : symbol,
                "", sec != null && "etf".equals(str(sec, "type")) ? "et" : "cs"};
        for (int i = 0; i < keys.length; i++) {
            if (str(o, keys[i]) == null) {
                o.addProperty(keys[i], fallbacks[i]);
            }
        }
        // Tags default to the security's type.
        if (!o.has("tags")) {
            JsonArray tags = new JsonArray();
            if (sec != null) {
                tags.add(str(sec, "type"));
            }
            o.add("tags", tags);
        }
        return o;
    }

    private static JsonArray companyNews(String symbol, JsonObject extra, int last) {
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonElement e : array(extra, "news")) {
            // At most last items are returned, with datetimes relative to now.
            if (list.size() >= last) {
                break;
            }
            JsonObject n = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("datetime", now - Math.round(num(n, "hours_ago", 0) * 3600 * 1000));
            o.addProperty("headline", str(n, "headline"));
            o.addProperty("source", str(n, "source"));
            o.addProperty("url", str(n, "url"));
            o.addProperty("summary", str(n, "summary") == null ? "" : str(n, "summary"));
            o.addProperty("related", symbol);
            o.addProperty("image", "");
            o.addProperty("lang", "en");
            o.addProperty("hasPaywall", false);
            list.add(o);
        }
        return list;
    }

    /** The start of an IEX range such as 1m, 3m, 6m, 1y, 2y, 5y (dates on or after it count). */
    private LocalDate rangeStart(String range) {
        LocalDate today = nowNy().toLocalDate();
        // 5y gives five years back, 3m three months and 10d ten days; ytd gives the first day of
        // the year, and anything else one month.
        Matcher m = Pattern.compile("^(\\d+)([dmy])$").matcher(range == null ? "" : range.toLowerCase(Locale.US));
        if (!m.matches()) {
            return range != null && range.equalsIgnoreCase("ytd") ? today.withDayOfYear(1) : today.minusMonths(1);
        }
        int n = Integer.parseInt(m.group(1));
        return m.group(2).equals("d") ? today.minusDays(n) : m.group(2).equals("m") ? today.minusMonths(n) : today.minusYears(n);
    }

    private JsonArray dividends(JsonObject extra, String range) {
        String since = rangeStart(range).toString();
        JsonArray list = new JsonArray();
        for (JsonElement e : array(extra, "dividends")) {
            JsonObject d = e.getAsJsonObject();
            String exDate = str(d, "exDate");
            // exDate is compared as text against yyyy-MM-dd; entries without one are always kept.
            if (exDate == null || exDate.compareTo(since) >= 0) {
                JsonObject o = d.deepCopy();
                if (!o.has("paymentDate")) {
                    // paymentDate defaults to exDate.
                    o.addProperty("paymentDate", exDate);
                }
                list.add(o);
            }
        }
        return list;
    }

    private JsonArray splits(JsonObject extra, String range) {
        String since = rangeStart(range).toString();
        JsonArray list = new JsonArray();
        for (JsonElement e : array(extra, "splits")) {
            JsonObject s = e.getAsJsonObject();
            // exDate, or else date, decides whether the split falls in the range; date is filled
            // from it when missing.
            String exDate = str(s, "exDate") != null ? str(s, "exDate") : str(s, "date");
            if (exDate == null || exDate.compareTo(since) >= 0) {
                JsonObject o = s.deepCopy();
                if (!o.has("date")) {
                    o.addProperty("date", exDate);
                }
                list.add(o);
            }
        }
        return list;
    }

    private JsonArray peers(String symbol, JsonObject sec, JsonObject extra) {
        // Given peers are copied. Otherwise up to 4 loaded securities of the same type are listed,
        // in data order.
        JsonArray given = extra != null && extra.has("peers") ? extra.getAsJsonArray("peers") : null;
        if (given != null) {
            return given.deepCopy();
        }
        JsonArray list = new JsonArray();
        for (JsonObject other : securities.values()) {
            if (list.size() < 4 && sec != null && !str(other, "symbol").equals(symbol)
                    && str(sec, "type").equals(str(other, "type"))) {
                list.add(str(other, "symbol"));
            }
        }
        return list;
    }

    private JsonArray volumeByVenue(JsonObject sec) {
        long volume = sec == null ? 0 : lng(sec, "volume");
        String date = sessionDay().toString();
        JsonArray list = new JsonArray();
        for (JsonElement e : array(data, "venues")) {
            JsonObject v = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            // Each venue's volume is its marketPercent share of today's volume.
            o.addProperty("volume", Math.round(volume * num(v, "marketPercent", 0)));
            o.addProperty("venue", str(v, "venue"));
            o.addProperty("venueName", str(v, "venueName"));
            o.addProperty("marketPercent", num(v, "marketPercent", 0));
            o.addProperty("avgMarketPercent", num(v, "avgMarketPercent", 0));
            o.addProperty("date", date);
            list.add(o);
        }
        return list;
    }

    // ------------------------------------------------------------------ JSON and number helpers

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        // Null when the key is missing or holds JSON null; numbers come back as their text.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key, double otherwise) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return otherwise;
        }
        try {
            // Numeric strings are read as numbers; other strings and booleans give the fallback.
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return otherwise;
        }
    }

    private static long lng(JsonObject o, String key) {
        // Rounded to the nearest whole number; a missing value gives 0.
        return Math.round(num(o, key, 0));
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The array under key; an empty (unstored) array when there is none. */
    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        // Adding to the returned empty array changes nothing, so lists the server grows must come
        // from storedArray.
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The array under key, created and stored when missing (for lists the server adds to). */
    private static JsonArray storedArray(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A non-array value under the key is replaced by an empty array.
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            o.add(key, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    /** One element as itself, several (or none) as an array: the brokerage API's habit. */
    private static JsonElement oneOrMany(List<JsonElement> list) {
        // Callers that answer the string null for none check for emptiness first.
        return list.size() == 1 ? list.get(0) : toArray(list);
    }

    private static JsonArray toArray(List<JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) {
            a.add(e);
        }
        return a;
    }

    private static List<String> lowerList(String s) {
        List<String> list = new ArrayList<String>();
        if (s != null) {
            for (String t : s.split(",")) {
                if (!t.trim().isEmpty()) {
                    // Trimmed and lower-cased, with blanks dropped.
                    list.add(t.trim().toLowerCase(Locale.US));
                }
            }
        }
        return list;
    }

    /** Quantities go out as whole numbers when they are whole (the app reads some as Long). */
    private static JsonPrimitive quantity(double q) {
        // 3.0 goes out as 3 and 2.5 as 2.5; the 1e15 bound keeps the long cast exact.
        if (q == Math.rint(q) && Math.abs(q) < 1e15) {
            return new JsonPrimitive((long) q);
        }
        return new JsonPrimitive(q);
    }

    private static Double parseDouble(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            double d = Double.parseDouble(s.trim());
            // NaN and Infinity parse in Java but are refused here, as are blanks and other text.
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double parseNumber(String s, double otherwise) {
        Double d = parseDouble(s);
        return d == null ? otherwise : d;
    }

    private static double round(double x, double scale) {
        if (Double.isNaN(x) || Double.isInfinite(x)) {
            return 0;
        }
        // Rounds half up at the scale, so r2(12.3456) is 12.35; a NaN or infinite input gives 0.
        return Math.round(x * scale) / scale;
    }

    private static double r2(double x) {
        return round(x, 100);
    }

    private static double r4(double x) {
        return round(x, 10000);
    }

    private static double r6(double x) {
        return round(x, 1000000);
    }

    private static double max(double[] a) {
        // Starts from a[0], so the array must not be empty; minutePath always returns n + 1
        // prices.
        double m = a[0];
        for (double x : a) {
            m = Math.max(m, x);
        }
        return m;
    }

    private static double min(double[] a) {
        double m = a[0];
        for (double x : a) {
            m = Math.min(m, x);
        }
        return m;
    }
}
