// Plain stand-in of the box's cloud service, for tests and the local start; not the real service.
// The stored objects: actionGroups, setup/triggers, conditionGroups, calendar/days, calendar/rules.
package stubs.cloud;

import static stubs.cloud.CloudState.list;
import static stubs.cloud.CloudState.obj;
import static stubs.cloud.CloudState.put;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ScenarioHandler implements CloudServer.Handler {

    private final CloudState state;

    ScenarioHandler(CloudState state) {
        this.state = state;
    }

    @Override
    public Object handle(Req r) throws Exception {
        if (r.starts("actionGroups")) {
            return crud(r, 1, CloudState.COLLECTIONS[0]);
        }
        if (r.starts("setup", "triggers")) {
            return crud(r, 2, CloudState.COLLECTIONS[1]);
        }
        if (r.starts("conditionGroups")) {
            return crud(r, 1, CloudState.COLLECTIONS[2]);
        }
        if (r.starts("calendar", "days")) {
            return crud(r, 2, CloudState.COLLECTIONS[3]);
        }
        if (r.is("POST|PUT|DELETE", "calendar", "rules", "batch")) {
            JSONArray items = r.array();
            JSONArray oids = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                Object item = items.get(i);
                String oid = r.method.equals("DELETE") ? String.valueOf(item) : ((JSONObject) item).optString("oid");
                oids.put(r.method.equals("POST") ? create((JSONObject) item, CloudState.COLLECTIONS[4])
                    : r.method.equals("PUT") ? update(oid, (JSONObject) item, CloudState.COLLECTIONS[4])
                    : delete(oid, CloudState.COLLECTIONS[4]));
            }
            return r.method.equals("DELETE") ? new JSONObject() : obj("calendarRulesOIDs", oids);
        }
        if (r.starts("calendar", "rules")) {
            return crud(r, 2, CloudState.COLLECTIONS[4]);
        }
        return null;
    }

    /** GET/POST on the collection, GET/PUT/DELETE on collection/{oid}. */
    private Object crud(Req r, int depth, String[] c) {
        Map<String, JSONObject> objects = state.collection(c[0]);
        if (r.seg.size() == depth) {
            if (r.method.equals("GET")) {
                return CloudState.values(objects.values());
            }
            return r.method.equals("POST") ? obj("id", create(r.json(), c)) : null;
        }
        if (r.seg.size() != depth + 1) {
            return null;
        }
        String oid = r.segment(depth);
        if (!objects.containsKey(oid)) {
            throw Req.notFound(c[2].replace("OID", "") + " " + oid);
        }
        switch (r.method) {
            case "GET":
                return objects.get(oid);
            case "PUT":
                update(oid, r.json(), c);
                return new JSONObject();
            case "DELETE":
                delete(oid, c);
                return new JSONObject();
            default:
                return null;
        }
    }

    private String create(JSONObject o, String[] c) {
        check(o, c);
        String oid = o.optString("oid");
        if (oid.isEmpty() || state.collection(c[0]).containsKey(oid)) {
            oid = CloudState.newId();
        }
        long now = System.currentTimeMillis();
        put(o, "oid", oid);
        put(o, "creationTime", now);
        put(o, "lastUpdateTime", now);
        state.collection(c[0]).put(oid, o);
        state.emit(c[1] + "CreatedEvent", c[2], oid);
        return oid;
    }

    private String update(String oid, JSONObject o, String[] c) {
        JSONObject old = state.collection(c[0]).get(oid);
        if (old == null) {
            throw Req.notFound(c[2].replace("OID", "") + " " + oid);
        }
        check(o, c);
        put(o, "oid", oid);
        put(o, "creationTime", old.optLong("creationTime", System.currentTimeMillis()));
        put(o, "lastUpdateTime", System.currentTimeMillis());
        state.collection(c[0]).put(oid, o);
        state.emit(c[1] + "UpdatedEvent", c[2], oid);
        return oid;
    }

    private String delete(String oid, String[] c) {
        if (state.collection(c[0]).remove(oid) == null) {
            throw Req.notFound(c[2].replace("OID", "") + " " + oid);
        }
        state.emit(c[1] + "DeletedEvent", c[2], oid);
        return oid;
    }

    /** Action groups must name known devices. */
    private void check(JSONObject o, String[] c) {
        if (!c[0].equals("actionGroups")) {
            return;
        }
        if (o.optString("label").isEmpty()) {
            throw Req.bad("An action group needs a label");
        }
        for (JSONObject action : list(o.optJSONArray("actions"))) {
            if (!state.devices.containsKey(action.optString("deviceURL"))) {
                throw Req.bad("Unknown device " + action.optString("deviceURL"));
            }
        }
    }
}
