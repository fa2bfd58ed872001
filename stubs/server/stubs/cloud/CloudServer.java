// Plain stand-in of the box's cloud service (the end-user REST API under
// /enduser-mobile-web/enduserAPI/ and the SSO token server at /oauth/oauth/v2/token), for tests
// and the local start; not the real service. In memory, on 127.0.0.1 only.
package stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CloudServer {

    static final String API = "/enduser-mobile-web/enduserAPI";
    static final String TOKEN_PATH = "/oauth/oauth/v2/token";
    static final long EVENT_DELAY_MS = 200;

    /** One area of the API: answers the request, or null when the path is not its own. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(daemon());
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon());
    private final CloudState state;
    private final Handler[] handlers;
    /** The push subscriptions (enduser/pushSubscriptions), open to the tests. */
    public final PushHandler push = new PushHandler();

    private CloudServer(int port, Path setupFile) throws Exception {
        state = new CloudState(setupFile, timer);
        handlers = new Handler[] {
            new SetupHandler(state), new ExecHandler(state), new ScenarioHandler(state), push, new AccountHandler(state),
            new PartnerHandler(state, this::url),
        };
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0: a free port) with stubs/setup.json of the working directory. */
    public static CloudServer start(int port) throws Exception {
        return start(port, Paths.get("stubs", "setup.json"));
    }

    public static CloudServer start(int port, Path setupFile) throws Exception {
        return new CloudServer(port, setupFile);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        timer.shutdownNow();
    }

    /** Queues an event (name and fields; timestamp added if missing) for every registered listener. */
    public void queueEvent(JSONObject event) {
        synchronized (state) {
            state.broadcast(event);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path setup = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "setup.json");
        if (args.length < 2 && !Files.exists(setup)) {
            setup = Paths.get("setup.json");
        }
        CloudServer server = start(port, setup);
        System.out.println(server.url() + "  (cloud stand-in: API under " + API + "/, token server at " + TOKEN_PATH
            + ", setup " + setup.toAbsolutePath() + ")");
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        // The events that a request causes come a moment after its answer, as the real service's do.
        List<JSONObject> held = new ArrayList<>();
        int status = 200;
        Object out;
        try {
            String path = ex.getRequestURI().getRawPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            boolean form = !type.contains("json") && !body.trim().startsWith("{") && !body.trim().startsWith("[");
            String method = ex.getRequestMethod().toUpperCase();
            if (path.equals(TOKEN_PATH) || path.equals(TOKEN_PATH + "/")) {
                synchronized (state) {
                    out = token(new Req(method, List.of(), ex.getRequestURI().getRawQuery(), body, form));
                }
            } else if (path.startsWith(API + "/")) {
                Req r = new Req(method, Req.split(path.substring(API.length() + 1)), ex.getRequestURI().getRawQuery(),
                    body, form);
                synchronized (state) {
                    state.held = held;
                    try {
                        out = api(r, ex);
                    } finally {
                        state.held = null;
                    }
                }
            } else {
                throw Req.fail(404, "UNKNOWN_PATH", "Unknown path " + path);
            }
        } catch (Req.ApiError e) {
            status = e.status;
            out = e.code.startsWith("oauth:")
                ? CloudState.obj("error", e.code.substring(6), "error_description", e.getMessage())
                : CloudState.obj("errorCode", e.code, "error", e.getMessage());
        } catch (Exception e) {
            status = 500;
            out = CloudState.obj("errorCode", "UNSPECIFIED_ERROR", "error", String.valueOf(e));
            e.printStackTrace();
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        if (!held.isEmpty()) {
            timer.schedule(() -> {
                synchronized (state) {
                    held.forEach(state::broadcast);
                }
            }, EVENT_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    private Object api(Req r, HttpExchange ex) throws Exception {
        if (r.is("POST", "login")) {
            return login(r, ex);
        }
        authenticate(r, ex);
        if (r.userId == null && !isPublic(r)) {
            throw Req.fail(401, "RESOURCE_ACCESS_DENIED", "Not authenticated");
        }
        Object out = session(r);
        for (int i = 0; out == null && i < handlers.length; i++) {
            out = handlers[i].handle(r);
        }
        if (out == null) {
            throw Req.fail(404, "UNKNOWN_PATH", "Unknown path " + r.method + " " + String.join("/", r.seg));
        }
        return out;
    }

    /** Account paths that are used before any login. */
    private static boolean isPublic(Req r) {
        return r.is("POST", "enduser", "mainAccount") || r.is("POST", "enduser", "resetPassword")
            || r.is("POST", "enduser", "*", "activationEmail") || r.is("POST", "enduser", "*", "validate");
    }

    private void authenticate(Req r, HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID") && state.sessions.containsKey(kv[1])) {
                    r.session = kv[1];
                    r.userId = state.sessions.get(kv[1]);
                    return;
                }
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            String token = auth.replaceFirst("(?i)^bearer\\s+", "").trim();
            if (state.tokens.containsKey(token)) {
                r.session = "token:" + token;
                r.userId = state.tokens.get(token);
            }
        }
    }

    private Object login(Req r, HttpExchange ex) {
        String userId = r.param("userId");
        String found = null;
        if (r.params.containsKey("userPassword")) {
            JSONObject account = state.accounts.get(userId);
            found = account != null && account.optString("password").equals(r.param("userPassword")) ? userId : null;
        } else if (r.params.containsKey("ssoToken")) {
            found = userId.equals(state.tokens.get(r.param("ssoToken"))) ? userId : null;
        } else if (r.params.containsKey("accessToken")) {
            found = state.tokens.get(r.param("accessToken"));
        } else if (r.params.containsKey("jwt")) {
            found = state.jwts.get(r.param("jwt"));
        } else {
            throw Req.fail(400, "MISSING_PARAMETER", "No credentials (userId+userPassword, ssoToken, accessToken or jwt)");
        }
        if (found == null || !state.accounts.containsKey(found)) {
            throw Req.fail(401, "AUTHENTICATION_ERROR", "Bad credentials");
        }
        String session = hex(16);
        state.sessions.put(session, found);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; HttpOnly");
        return CloudState.obj("success", true, "roles", new JSONArray().put(CloudState.obj("name", "ENDUSER")));
    }

    /** logout and the event listeners. */
    private Object session(Req r) {
        if (r.is("POST", "logout")) {
            state.endSession(r.session);
            return CloudState.obj("logout", true);
        }
        if (r.is("POST", "events", "register")) {
            CloudState.Listener listener = new CloudState.Listener(r.session);
            state.listeners.put(listener.id, listener);
            return CloudState.obj("id", listener.id);
        }
        if (r.is("POST|GET", "events", "*", "fetch") || r.is("POST", "events", "*", "unregister")) {
            CloudState.Listener listener = state.listeners.get(r.segment(1));
            if (listener == null) {
                throw Req.fail(400, "UNSPECIFIED_ERROR", "No registered event listener");
            }
            if (r.segment(2).equals("unregister")) {
                state.listeners.remove(listener.id);
                return new JSONObject();
            }
            JSONArray events = CloudState.values(listener.queue);
            listener.queue.clear();
            return events;
        }
        return null;
    }

    /** The SSO token server: password and refresh_token grants. */
    private Object token(Req r) {
        if (!r.method.equals("POST")) {
            throw Req.fail(405, "oauth:invalid_request", "POST only");
        }
        String userId;
        switch (r.param("grant_type")) {
            case "password":
                JSONObject account = state.accounts.get(r.param("username"));
                userId = account != null && account.optString("password").equals(r.param("password"))
                    ? r.param("username") : null;
                break;
            case "refresh_token":
                userId = state.refreshTokens.remove(r.param("refresh_token"));
                break;
            default:
                throw Req.fail(400, "oauth:unsupported_grant_type", "Unsupported grant type");
        }
        if (userId == null) {
            throw Req.fail(401, "oauth:invalid_grant", "Bad credentials");
        }
        String access = hex(20);
        String refresh = hex(20);
        state.tokens.put(access, userId);
        state.refreshTokens.put(refresh, userId);
        return CloudState.obj("access_token", access, "refresh_token", refresh, "expires_in", 3600,
            "token_type", "bearer");
    }

    private static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02X", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return runnable -> {
            Thread thread = new Thread(runnable, "cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        };
    }
}
