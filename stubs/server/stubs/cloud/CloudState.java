// Plain stand-in of the box's cloud service, for tests and the local start; not the real service.
// The in-memory data, loaded from stubs/setup.json: accounts, the setup, the stored objects,
// history, sessions and the event queue of every registered listener.
package stubs.cloud;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CloudState {

    /** The collections kept as oid -> object, with the name of their events and of their oid field. */
    static final String[][] COLLECTIONS = {
        {"actionGroups", "ActionGroup", "actionGroupOID"},
        {"triggers", "SetupTrigger", "triggerOID"},
        {"conditionGroups", "ConditionGroup", "conditionGroupOID"},
        {"calendarDays", "CalendarDay", "calendarDayOID"},
        {"calendarRules", "CalendarRule", "calendarRuleOID"},
        {"secrets", null, null},
        {"protocolGroups", null, null},
    };
    private static final int HISTORY_SIZE = 200;

    static final class Listener {
        final String id = UUID.randomUUID().toString();
        final String session;
        final List<JSONObject> queue = new ArrayList<>();

        Listener(String session) {
            this.session = session;
        }
    }

    final JSONObject file;
    final String setupOID;
    final long creationTime;
    final long executionDelayMs;
    final ScheduledExecutorService timer;
    String label;
    final JSONObject rootPlace;

    final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    final Map<String, JSONObject> gateways = new LinkedHashMap<>();
    final Map<String, JSONObject> devices = new LinkedHashMap<>();
    final Map<String, Map<String, JSONObject>> collections = new HashMap<>();
    final LinkedList<JSONObject> history = new LinkedList<>();
    final Map<String, JSONObject> running = new LinkedHashMap<>();
    final Map<String, JSONObject> scheduled = new LinkedHashMap<>();

    /** JSESSIONID -> userId. */
    final Map<String, String> sessions = new HashMap<>();
    /** Access tokens (accounts' own and those of the token server) -> userId. */
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, String> jwts = new HashMap<>();
    final Map<String, Listener> listeners = new LinkedHashMap<>();

    CloudState(Path setupFile, ScheduledExecutorService timer) throws Exception {
        this.timer = timer;
        file = new JSONObject(new String(Files.readAllBytes(setupFile), StandardCharsets.UTF_8));
        setupOID = file.getString("setupOID");
        label = file.optString("label", "My home");
        creationTime = file.optLong("creationTime", System.currentTimeMillis());
        executionDelayMs = file.optLong("executionDelayMs", 0);
        rootPlace = file.getJSONObject("rootPlace");
        for (JSONObject account : list(file.optJSONArray("accounts"))) {
            accounts.put(account.getString("userId"), account);
            if (!account.optString("accessToken").isEmpty()) {
                tokens.put(account.getString("accessToken"), account.getString("userId"));
            }
            if (!account.optString("jwt").isEmpty()) {
                jwts.put(account.getString("jwt"), account.getString("userId"));
            }
        }
        for (JSONObject gateway : list(file.optJSONArray("gateways"))) {
            gateways.put(gateway.getString("gatewayId"), gateway);
        }
        for (JSONObject device : list(file.optJSONArray("devices"))) {
            devices.put(device.getString("deviceURL"), device);
        }
        for (String[] c : COLLECTIONS) {
            Map<String, JSONObject> map = new LinkedHashMap<>();
            for (JSONObject o : list(file.optJSONArray(c[0]))) {
                map.put(o.getString("oid"), o);
            }
            collections.put(c[0], map);
        }
        history.addAll(list(file.optJSONArray("history")));
    }

    // ---- events ----

    /** While a request is served: the events it causes, queued once its answer is sent. */
    List<JSONObject> held;

    /** Queues an event, with name, timestamp and setupOID, for every registered listener. */
    JSONObject emit(String name, Object... fields) {
        JSONObject event = obj("name", name, "timestamp", System.currentTimeMillis(), "setupOID", setupOID);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            put(event, (String) fields[i], fields[i + 1]);
        }
        if (held != null) {
            held.add(event);
        } else {
            broadcast(event);
        }
        return event;
    }

    void broadcast(JSONObject event) {
        if (!event.has("timestamp")) {
            put(event, "timestamp", System.currentTimeMillis());
        }
        for (Listener listener : listeners.values()) {
            listener.queue.add(event);
        }
    }

    void endSession(String session) {
        sessions.remove(session);
        listeners.values().removeIf(l -> l.session.equals(session));
    }

    void endSessionsOf(String userId) {
        for (String session : new ArrayList<>(sessions.keySet())) {
            if (userId.equals(sessions.get(session))) {
                endSession(session);
            }
        }
    }

    // ---- lookups ----

    /** An object of the setup file by name, created empty when missing. */
    JSONObject section(String name) {
        JSONObject section = file.optJSONObject(name);
        if (section == null) {
            section = new JSONObject();
            put(file, name, section);
        }
        return section;
    }

    /** An array of the setup file by name, created empty when missing. */
    JSONArray array(String name) {
        JSONArray array = file.optJSONArray(name);
        if (array == null) {
            array = new JSONArray();
            put(file, name, array);
        }
        return array;
    }

    Map<String, JSONObject> collection(String name) {
        return collections.get(name);
    }

    JSONObject device(String url) {
        JSONObject device = devices.get(url);
        if (device == null) {
            throw Req.notFound("device " + url);
        }
        return device;
    }

    JSONObject gateway(String id) {
        JSONObject gateway = gateways.get(id);
        if (gateway == null) {
            throw Req.notFound("gateway " + id);
        }
        return gateway;
    }

    JSONObject account(String userId) {
        JSONObject account = accounts.get(userId);
        if (account == null) {
            throw Req.notFound("user " + userId);
        }
        return account;
    }

    /** The end user as the API shows it: the account without its secrets. */
    static JSONObject endUser(JSONObject account) {
        JSONObject out = copy(account);
        for (String secret : new String[] {"password", "accessToken", "jwt", "activationToken"}) {
            out.remove(secret);
        }
        return out;
    }

    /** The place with this oid and its parent (null for the root), or null. */
    JSONObject[] findPlace(JSONObject place, JSONObject parent, String oid) {
        if (oid.equals(place.optString("oid"))) {
            return new JSONObject[] {place, parent};
        }
        for (JSONObject sub : list(place.optJSONArray("subPlaces"))) {
            JSONObject[] found = findPlace(sub, place, oid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void addHistory(JSONObject entry) {
        history.addFirst(entry);
        while (history.size() > HISTORY_SIZE) {
            history.removeLast();
        }
    }

    JSONObject setup() {
        return obj("setupOID", setupOID, "creationTime", creationTime, "lastUpdateTime", System.currentTimeMillis(),
            "label", label, "metadata", file.optString("metadata", "{}"), "gateways", values(gateways.values()),
            "devices", values(devices.values()), "rootPlace", rootPlace, "zones", new JSONArray(),
            "resellerDelegationType", "NEVER");
    }

    // ---- JSON helpers (org.json throws checked exceptions; these don't) ----

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JSONObject o, String key, Object value) {
        if (value == null) {
            o.remove(key);
            return;
        }
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<JSONObject> list(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }

    static JSONArray values(Iterable<JSONObject> objects) {
        JSONArray out = new JSONArray();
        for (JSONObject o : objects) {
            out.put(o);
        }
        return out;
    }

    static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            out.add(it.next());
        }
        return out;
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }
}
