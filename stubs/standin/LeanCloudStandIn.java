/*
 * One handler removes a leading /1.1 from the path, parses the body as JSON and routes on path and
 * method to sign-up, log-in, session lookup, or fetch and save by objectId, all over the shared
 * in-memory users map. Any Fail becomes a JSON body of code and error, sent with HTTP 404 for code
 * 1 and 400 otherwise.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Stand-in for the LeanCloud cloud, the sign-in service the account screen talks to. A small local
 * HTTP endpoint that answers the SDK's user requests (sign-up, log-in by name or email, fetch and
 * save of a user, the email verification request) and keeps its users while it runs. Errors carry
 * LeanCloud's codes (125, 200-211).
 */
public class LeanCloudStandIn {
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    public final HttpServer server;

    public LeanCloudStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/1\\.1", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject in = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
        String method = ex.getRequestMethod();
        try {
            if (path.equals("/users") && method.equals("POST")) {
                reply(ex, 201, signUp(in));
            } else if (path.equals("/login")) {
                reply(ex, 200, logIn(in));
            } else if (path.equals("/requestEmailVerify")) {
                // Only checks that some stored user has this email; unlike the real service, no
                // verification mail is sent.
                if (find("email", in.getString("email")) == null) throw new Fail(205, "No user with this email.");
                reply(ex, 200, new JSONObject());
            } else if (path.equals("/users/me")) {
                reply(ex, 200, bySession(ex.getRequestHeaders().getFirst("X-LC-Session")));
            } else if (path.startsWith("/users/") || path.startsWith("/classes/_User/")) {
                JSONObject user = users.get(path.substring(path.lastIndexOf('/') + 1));
                if (user == null) throw new Fail(211, "Could not find user.");
                if (method.equals("PUT")) reply(ex, 200, save(user, in));
                else reply(ex, 200, publicCopy(user));
            } else {
                throw new Fail(1, "Not served by the stand-in: " + method + " " + path);
            }
        } catch (Fail f) {
            JSONObject err = new JSONObject();
            err.put("code", f.code);
            err.put("error", f.getMessage());
            reply(ex, f.code == 1 ? 404 : 400, err);
        }
    }

    public JSONObject signUp(JSONObject in) throws Fail {
        String name = in.getString("username"), password = in.getString("password"), email = in.getString("email");
        if (name == null || name.isEmpty()) throw new Fail(200, "Username is missing or empty.");
        if (password == null || password.isEmpty()) throw new Fail(201, "Password is missing or empty.");
        if (find("username", name) != null) throw new Fail(202, "Username has already been taken.");
        checkEmail(email, null);
        JSONObject user = new JSONObject(in);
        user.put("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        // Both timestamps are fixed strings here, where the real service stamps the time of the
        // request.
        user.put("createdAt", "2026-01-01T00:00:00.000Z");
        user.put("updatedAt", "2026-01-01T00:00:00.000Z");
        user.put("sessionToken", UUID.randomUUID().toString());
        user.put("emailVerified", false);
        users.put(user.getString("objectId"), user);
        JSONObject out = publicCopy(user);
        out.put("sessionToken", user.getString("sessionToken"));
        return out;
    }

    JSONObject logIn(JSONObject in) throws Fail {
        JSONObject user = in.containsKey("email") ? find("email", in.getString("email")) : find("username", in.getString("username"));
        if (user == null) throw new Fail(211, "Could not find user.");
        if (!user.getString("password").equals(in.getString("password"))) throw new Fail(210, "The username and password mismatch.");
        JSONObject out = publicCopy(user);
        out.put("sessionToken", user.getString("sessionToken"));
        return out;
    }

    JSONObject save(JSONObject user, JSONObject in) throws Fail {
        if (in.containsKey("email")) checkEmail(in.getString("email"), user);
        if (in.containsKey("username") && find("username", in.getString("username")) != null
                && find("username", in.getString("username")) != user) throw new Fail(202, "Username has already been taken.");
        user.putAll(in);
        user.put("updatedAt", "2026-01-02T00:00:00.000Z");
        JSONObject out = new JSONObject();
        out.put("objectId", user.getString("objectId"));
        out.put("updatedAt", user.getString("updatedAt"));
        return out;
    }

    JSONObject bySession(String token) throws Fail {
        for (JSONObject user : users.values()) {
            if (user.getString("sessionToken").equals(token)) return publicCopy(user);
        }
        throw new Fail(211, "Could not find user.");
    }

    void checkEmail(String email, JSONObject self) throws Fail {
        if (email == null || email.isEmpty()) return;
        if (!EMAIL.matcher(email).matches()) throw new Fail(125, "The email address was invalid.");
        JSONObject owner = find("email", email);
        if (owner != null && owner != self) throw new Fail(203, "This email address has already been taken.");
    }

    JSONObject find(String key, String value) {
        if (value == null) return null;
        for (JSONObject user : users.values()) {
            if (value.equals(user.getString(key))) return user;
        }
        return null;
    }

    static JSONObject publicCopy(JSONObject user) {
        JSONObject out = new JSONObject(new java.util.HashMap<>(user));
        out.remove("password");
        out.remove("sessionToken");
        return out;
    }

    static void reply(HttpExchange ex, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().add("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
