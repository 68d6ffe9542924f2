/*
 * Stand-in for the HeiaHeia web service, used for local runs and tests (not the real service).
 * A small HTTP server on 127.0.0.1 answering the calls of content/HeiaHeia.java and the OAuth
 * 1.0a steps of signpost: request token, authorize page, access token, sports, icons and the
 * training log. Tokens and entries live for the life of the server. Signatures are not checked;
 * tokens are.
 *
 * Alone:  java -cp target/test-classes net.lantafen.heiaheia.stub.HeiaHeiaServer [port] [sports.xml]
 * Tests:  HeiaHeiaServer s = new HeiaHeiaServer(0).start();
 *         System.setProperty("heiaheia.server", s.getBaseUrl()); ... s.stop();
 */
package net.lantafen.heiaheia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HeiaHeiaServer implements AutoCloseable {

    /** The callback the app gives (HeiaHeia.CALLBACK_URL), used when a request names none. */
    public static final String DEFAULT_CALLBACK = "http://localhost";

    private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern SPORT = Pattern.compile("/api/v1/sports/([^/]+)");
    private static final Pattern ICON = Pattern.compile("/icons/([^/]+)\\.png");

    /** A request token: its secret, the callback it was issued for and, once authorized, a verifier. */
    private record RequestToken(String secret, String callback, String verifier) {}

    private final SportCatalog catalog;
    private final TrainingLog log;
    private final Map<String, RequestToken> requestTokens = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>(); // token -> secret
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor;

    /** Binds 127.0.0.1:port (0: any free port) with the default sports data file. */
    public HeiaHeiaServer(int port) throws IOException {
        this(port, null);
    }

    /**
     * @param sportsFile the data file; null looks for the system property heiaheia.stub.sports,
     *                   then stubs/server/sports.xml under the working directory, then a
     *                   class-path resource sports.xml
     */
    public HeiaHeiaServer(int port, File sportsFile) throws IOException {
        try (InputStream in = openSports(sportsFile)) {
            catalog = new SportCatalog(in);
        }
        log = new TrainingLog(catalog);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "heiaheia-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    private static InputStream openSports(File file) throws IOException {
        if (file == null && System.getProperty("heiaheia.stub.sports") != null) {
            file = new File(System.getProperty("heiaheia.stub.sports"));
        }
        if (file == null && new File("stubs/server/sports.xml").isFile()) {
            file = new File("stubs/server/sports.xml");
        }
        if (file != null) {
            return new FileInputStream(file);
        }
        InputStream in = HeiaHeiaServer.class.getClassLoader().getResourceAsStream("sports.xml");
        if (in == null) {
            throw new IOException("No sports data file: give one, set heiaheia.stub.sports or run from the project directory");
        }
        return in;
    }

    public HeiaHeiaServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void close() {
        stop();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** For example http://127.0.0.1:8089, without a trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Issues an access token as the OAuth steps would; returns {token, secret}. */
    public String[] issueAccessToken() {
        String token = newToken();
        String secret = newToken();
        accessTokens.put(token, secret);
        return new String[] {token, secret};
    }

    /** How many training log entries have been stored. */
    public int trainingLogSize() {
        return log.size();
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex);
            Matcher m;
            // The stub never reads oauth_timestamp or oauth_nonce, so a repeated or stale request
            // is answered like a fresh one; OAuth 1.0a servers can reject both.
            if (path.equals("/oauth/request_token")) {
                String token = newToken();
                String secret = newToken();
                // OAuth 1.0a makes oauth_callback required when asking for a request token. This
                // stub accepts a request without it and records "oob" instead.
                String callback = params.getOrDefault("oauth_callback", "oob");
                requestTokens.put(token, new RequestToken(secret, callback, null));
                form(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret
                        + "&oauth_callback_confirmed=true");
            } else if (path.equals("/oauth/authorize")) {
                authorize(ex, params);
            } else if (path.equals("/oauth/access_token")) {
                String token = params.getOrDefault("oauth_token", "");
                RequestToken rt = requestTokens.get(token);
                if (rt == null || rt.verifier() == null
                        || !rt.verifier().equals(params.get("oauth_verifier"))
                        || !requestTokens.remove(token, rt)) {
                    send(ex, 401, "text/plain", "Unknown or unauthorized request token, or wrong verifier\n");
                    return;
                }
                String[] at = issueAccessToken();
                form(ex, 200, "oauth_token=" + at[0] + "&oauth_token_secret=" + at[1]);
            } else if ((m = ICON.matcher(path)).matches() && catalog.sports.containsKey(m.group(1))) {
                send(ex, 200, "image/png", SportCatalog.png(catalog.sports.get(m.group(1)).rgb()));
            } else if (path.startsWith("/api/")) {
                if (!accessTokens.containsKey(params.getOrDefault("oauth_token", ""))) {
                    xml(ex, 401, error("Not authorized: no access token issued by this server"));
                } else {
                    api(ex, method, path, params);
                }
            } else {
                send(ex, 404, "text/plain", "Not found: " + path + "\n");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", e + "\n");
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String method, String path, Map<String, String> params) throws IOException {
        Matcher m;
        boolean get = method.equals("GET");
        if (path.equals("/api/v1/sports") && get) {
            xml(ex, 200, catalog.listXml(page(params)));
        } else if ((m = SPORT.matcher(path)).matches() && get) {
            SportCatalog.Sport sport = catalog.sports.get(m.group(1));
            if (sport == null) {
                xml(ex, 404, error("No sport " + m.group(1)));
            } else {
                xml(ex, 200, catalog.sportXml(sport, getBaseUrl()));
            }
        } else if (path.equals("/api/v1/training_logs") && get) {
            xml(ex, 200, log.pageXml(page(params)));
        } else if (path.equals("/api/v1/training_logs") && method.equals("POST")) {
            try {
                xml(ex, 200, TrainingLog.entryXml(log.add(params)));
            } catch (IllegalArgumentException e) {
                xml(ex, 422, error(e.getMessage()));
            }
        } else if (path.equals("/api/v1/sports") || path.equals("/api/v1/training_logs") || SPORT.matcher(path).matches()) {
            send(ex, 405, "text/plain", "Method not allowed: " + method + "\n");
        } else {
            xml(ex, 404, error("Not found: " + path));
        }
    }

    /** The authorize page: sends the browser to the callback with the token and a verifier. */
    private void authorize(HttpExchange ex, Map<String, String> params) throws IOException {
        String token = params.getOrDefault("oauth_token", "");
        RequestToken rt = requestTokens.get(token);
        String target;
        if (rt == null) {
            target = DEFAULT_CALLBACK + "?error=invalid_request_token";
        } else {
            // Any known request token is authorized at once, and the same verifier is reused on a
            // repeat visit. OAuth 1.0a has the resource owner sign in and approve access at this
            // step, but the stub asks for nothing.
            String verifier = rt.verifier() != null ? rt.verifier() : newToken();
            requestTokens.put(token, new RequestToken(rt.secret(), rt.callback(), verifier));
            // In OAuth 1.0a, an "oob" callback means the verifier is shown to the user to type in.
            // The stub still redirects: to the oauth_callback query parameter of this request,
            // else to DEFAULT_CALLBACK.
            String callback = rt.callback().equals("oob") ? params.getOrDefault("oauth_callback", DEFAULT_CALLBACK)
                    : rt.callback();
            target = callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + enc(token)
                    + "&oauth_verifier=" + enc(verifier);
        }
        String html = "<!DOCTYPE html>\n<html><head><title>HeiaHeia stand-in: authorize</title>"
                + "<meta http-equiv=\"refresh\" content=\"0; url=" + Xml.escape(target) + "\"></head>\n"
                + "<body><p>Stand-in for the HeiaHeia web service. <a href=\"" + Xml.escape(target)
                + "\">Continue to the app</a></p></body></html>\n";
        ex.getResponseHeaders().set("Location", target);
        send(ex, 302, "text/html; charset=utf-8", html);
    }

    private static int page(Map<String, String> params) {
        try {
            return Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * The request's parameters: query, form body, then the OAuth parameters of the Authorization
     * header (signpost's "OAuth oauth_token=\"…\", …"), later ones winning.
     */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), p);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "OAuth ", 0, 6)) {
            Matcher m = HEADER_PARAM.matcher(auth.substring(6));
            while (m.find()) {
                p.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String error(String message) {
        StringBuilder b = new StringBuilder(Xml.HEAD).append("<errors>");
        Xml.el(b, "error", message);
        return b.append("</errors>\n").toString();
    }

    private static void xml(HttpExchange ex, int code, String xml) throws IOException {
        send(ex, code, "application/xml; charset=utf-8", xml);
    }

    private static void form(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/x-www-form-urlencoded", body);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs until stopped (Ctrl-C). Arguments: [port, default 8089] [sports data file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File file = args.length > 1 ? new File(args[1]) : null;
        HeiaHeiaServer s = new HeiaHeiaServer(port, file).start();
        System.out.println("HeiaHeia stand-in listening on " + s.getBaseUrl());
    }
}
