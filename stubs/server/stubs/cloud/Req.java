// Plain stand-in of the box's cloud service, for tests and the local start; not the real service.
// One parsed request: method, path segments under the API base, query and form parameters, body.
package stubs.cloud;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Req {

    /** An error answered as {"errorCode", "error"} with an HTTP status. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    final String method;
    final List<String> seg;
    final Map<String, String> params = new LinkedHashMap<>();
    final String body;
    /** Key of the caller's session (a JSESSIONID, or "token:" and the Authorization token). */
    String session;
    /** The logged-in user. */
    String userId;

    Req(String method, List<String> seg, String rawQuery, String body, boolean formBody) {
        this.method = method;
        this.seg = seg;
        this.body = body == null ? "" : body;
        parseForm(rawQuery, params);
        if (formBody) {
            parseForm(this.body, params);
        }
    }

    static ApiError fail(int status, String code, String message) {
        return new ApiError(status, code, message);
    }

    static ApiError notFound(String what) {
        return fail(404, "UNKNOWN_OBJECT", "Unknown " + what);
    }

    static ApiError bad(String message) {
        return fail(400, "INVALID_FIELD_VALUE", message);
    }

    /** True when the method is one of "GET|PUT"... and the path matches; "*" matches any one segment. */
    boolean is(String methods, String... pattern) {
        if (!("|" + methods + "|").contains("|" + method + "|") || seg.size() != pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(seg.get(i))) {
                return false;
            }
        }
        return true;
    }

    boolean starts(String... prefix) {
        if (seg.size() < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (!prefix[i].equals("*") && !prefix[i].equals(seg.get(i))) {
                return false;
            }
        }
        return true;
    }

    String segment(int i) {
        return i < seg.size() ? seg.get(i) : "";
    }

    String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    JSONObject json() {
        if (body.trim().isEmpty() || body.trim().equals("null")) {
            return new JSONObject();
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw bad("The body is not a JSON object");
        }
    }

    JSONArray array() {
        try {
            return body.trim().isEmpty() ? new JSONArray() : new JSONArray(body);
        } catch (JSONException e) {
            throw bad("The body is not a JSON array");
        }
    }

    static List<String> split(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String part : rawPath.split("/", -1)) {
            out.add(URLDecoder.decode(part, StandardCharsets.UTF_8));
        }
        while (!out.isEmpty() && out.get(out.size() - 1).isEmpty()) {
            out.remove(out.size() - 1);
        }
        return out;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) {
                continue;
            }
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
