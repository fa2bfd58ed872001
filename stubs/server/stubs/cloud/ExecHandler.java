// Plain stand-in of the box's cloud service, for tests and the local start; not the real service.
// Executions (exec/...), the command -> state rules of the terrace devices (getMediaElements answers with an
// OGPEvent of the device's media elements), and history.
package stubs.cloud;

import static stubs.cloud.CloudState.copy;
import static stubs.cloud.CloudState.list;
import static stubs.cloud.CloudState.obj;
import static stubs.cloud.CloudState.put;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

final class ExecHandler implements CloudServer.Handler {

    private final CloudState state;
    private final Map<String, Future<?>> pending = new LinkedHashMap<>();

    ExecHandler(CloudState state) {
        this.state = state;
    }

    @Override
    public Object handle(Req r) throws Exception {
        if (r.starts("history")) {
            return history(r);
        }
        if (!r.starts("exec")) {
            return null;
        }
        if (r.is("POST", "exec", "apply") || r.is("POST", "exec", "apply", "highPriority")) {
            JSONObject body = r.json();
            JSONArray actions = body.optJSONArray("actions");
            if (actions == null || actions.length() == 0) {
                throw Req.bad("An execution needs actions");
            }
            for (JSONObject action : list(actions)) {
                if (!state.devices.containsKey(action.optString("deviceURL"))) {
                    throw Req.bad("Unknown device " + action.optString("deviceURL"));
                }
            }
            return obj("execId", start(body.optString("label"), actions, body.optString("metadata", null), null,
                "Immediate execution", "MANUAL_CONTROL", r.userId));
        }
        if (r.is("GET", "exec", "current")) {
            return CloudState.values(state.running.values());
        }
        if (r.is("GET", "exec", "current", "*")) {
            JSONObject execution = state.running.get(r.segment(2));
            if (execution == null) {
                throw Req.notFound("execution " + r.segment(2));
            }
            return execution;
        }
        if (r.is("DELETE", "exec", "current", "setup")) {
            for (String execId : new ArrayList<>(state.running.keySet())) {
                finish(execId, "FAILED", "CMDCANCELLED");
            }
            return new JSONObject();
        }
        if (r.is("DELETE", "exec", "current", "setup", "*")) {
            if (!state.running.containsKey(r.segment(3))) {
                throw Req.notFound("execution " + r.segment(3));
            }
            finish(r.segment(3), "FAILED", "CMDCANCELLED");
            return new JSONObject();
        }
        if (r.is("GET", "exec", "schedule")) {
            return CloudState.values(state.scheduled.values());
        }
        if (r.is("POST", "exec", "schedule", "*", "*")) {
            return schedule(r.segment(2), Long.parseLong(r.segment(3)), r.userId);
        }
        if (r.is("DELETE", "exec", "schedule", "*")) {
            if (state.scheduled.remove(r.segment(2)) == null) {
                throw Req.notFound("scheduled execution " + r.segment(2));
            }
            Future<?> future = pending.remove(r.segment(2));
            if (future != null) {
                future.cancel(false);
            }
            return new JSONObject();
        }
        if (r.is("POST", "exec", "*")) {
            long delay = r.params.containsKey("delay") ? Long.parseLong(r.param("delay")) : 0;
            return delay > 0 ? schedule(r.segment(1), System.currentTimeMillis() + delay * 1000, r.userId)
                : obj("execId", runActionGroup(r.segment(1), r.userId));
        }
        return null;
    }

    String runActionGroup(String oid, String userId) {
        JSONObject group = state.collection("actionGroups").get(oid);
        if (group == null) {
            throw Req.notFound("action group " + oid);
        }
        return start(group.optString("label"), group.optJSONArray("actions"), group.optString("metadata", null), oid,
            "Scenario", "ACTION_GROUP", userId);
    }

    /** POST exec/schedule/{actionGroupOID}/{time}: time in s or ms since the epoch; 0 or past runs now. */
    private JSONObject schedule(String oid, long time, String userId) {
        JSONObject group = state.collection("actionGroups").get(oid);
        if (group == null) {
            throw Req.notFound("action group " + oid);
        }
        long at = time < 100_000_000_000L ? time * 1000 : time;
        String triggerId = CloudState.newId();
        long delay = at - System.currentTimeMillis();
        if (delay <= 0) {
            runActionGroup(oid, userId);
            return obj("triggerId", triggerId);
        }
        state.scheduled.put(triggerId, obj("triggerId", triggerId, "actionGroupOID", oid,
            "label", group.optString("label"), "time", at));
        pending.put(triggerId, state.timer.schedule(() -> {
            synchronized (state) {
                pending.remove(triggerId);
                if (state.scheduled.remove(triggerId) != null && state.collection("actionGroups").containsKey(oid)) {
                    runActionGroup(oid, userId);
                }
            }
        }, delay, TimeUnit.MILLISECONDS));
        return obj("triggerId", triggerId);
    }

    /** Registers an execution, queues its first events and completes it (now or after the delay). */
    private String start(String label, JSONArray actions, String metadata, String actionGroupOID, String type,
            String subType, String owner) {
        String execId = CloudState.newId();
        long now = System.currentTimeMillis();
        JSONObject execution = obj("id", execId, "execId", execId, "label", label, "type", type, "subType", subType,
            "owner", owner, "startTime", now, "state", "IN_PROGRESS", "actions", actions, "metadata", metadata,
            "actionGroupOID", actionGroupOID);
        state.running.put(execId, execution);
        state.emit("ExecutionRegisteredEvent", "execId", execId, "label", label, "type", type, "subType", subType,
            "actions", actions, "metadata", metadata, "actionGroupOID", actionGroupOID);
        state.emit("ExecutionStateChangedEvent", "execId", execId, "oldState", "INITIALIZED",
            "newState", "IN_PROGRESS", "ownerKey", owner, "timeToNextState", state.executionDelayMs);
        if (state.executionDelayMs <= 0) {
            finish(execId, "COMPLETED", null);
        } else {
            pending.put(execId, state.timer.schedule(() -> {
                synchronized (state) {
                    pending.remove(execId);
                    if (state.running.containsKey(execId)) {
                        finish(execId, "COMPLETED", null);
                    }
                }
            }, state.executionDelayMs, TimeUnit.MILLISECONDS));
        }
        return execId;
    }

    /** Ends a running execution: COMPLETED applies its commands to the devices; FAILED cancels them. */
    private void finish(String execId, String end, String failureType) {
        JSONObject execution = state.running.remove(execId);
        Future<?> future = pending.remove(execId);
        if (future != null) {
            future.cancel(false);
        }
        JSONArray commands = new JSONArray();
        int rank = 0;
        for (JSONObject action : list(execution.optJSONArray("actions"))) {
            JSONObject device = state.devices.get(action.optString("deviceURL"));
            JSONArray changed = new JSONArray();
            for (JSONObject command : list(action.optJSONArray("commands"))) {
                String name = command.optString("name", command.optString("commandName"));
                List<Object> params = params(command.optJSONArray("parameters"));
                if (device != null && end.equals("COMPLETED")) {
                    for (JSONObject s : apply(device, name, params)) {
                        changed.put(s);
                    }
                    JSONObject elements = stateOf(device, "core:MediaElementsState");
                    if (name.equals("getMediaElements") && elements != null) {
                        state.emit("OGPEvent", "deviceURL", action.optString("deviceURL"), "type", "mediaElements",
                            "value", elements.opt("value"));
                    }
                }
                commands.put(obj("deviceURL", action.optString("deviceURL"), "command", name,
                    "parameters", new JSONArray(params), "rank", rank++, "state", end,
                    "failureType", failureType == null ? "NO_FAILURE" : failureType));
            }
            if (changed.length() > 0) {
                state.emit("DeviceStateChangedEvent", "deviceURL", action.optString("deviceURL"),
                    "deviceStates", changed);
            }
        }
        state.emit("ExecutionStateChangedEvent", "execId", execId, "oldState", "IN_PROGRESS", "newState", end,
            "ownerKey", execution.optString("owner"), "failureType", failureType, "timeToNextState", -1);
        JSONObject entry = copy(execution);
        entry.remove("actions");
        put(entry, "historyType", "execution");
        put(entry, "state", end);
        put(entry, "failureType", failureType == null ? "NO_FAILURE" : failureType);
        put(entry, "endTime", System.currentTimeMillis());
        put(entry, "eventTime", System.currentTimeMillis());
        put(entry, "commands", commands);
        state.addHistory(entry);
    }

    private static List<Object> params(JSONArray array) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            Object p = array.opt(i);
            out.add(p instanceof JSONObject && ((JSONObject) p).has("value") ? ((JSONObject) p).opt("value") : p);
        }
        return out;
    }

    // ---- command -> state rules ----

    /**
     * Applies one command to the device's states and returns the states it set. Only states that the
     * device has are set; an unknown command sets nothing. refresh* sends back every current state.
     */
    static List<JSONObject> apply(JSONObject device, String command, List<Object> p) {
        try {
            return set(device, rule(device, command, p));
        } catch (Req.ApiError e) {
            return new ArrayList<>();
        }
    }

    private static Map<String, Object> rule(JSONObject device, String command, List<Object> p) {
        Map<String, Object> set = new LinkedHashMap<>();
        Object p0 = p.isEmpty() ? null : p.get(0);
        switch (command) {
            case "on":
                set.put("core:OnOffState", "on");
                if (intState(device, "core:LightIntensityState", 1) == 0) {
                    set.put("core:LightIntensityState", 100);
                }
                break;
            case "off":
                set.put("core:OnOffState", "off");
                break;
            case "toggle":
                set.put("core:OnOffState", "on".equals(value(device, "core:OnOffState")) ? "off" : "on");
                break;
            case "setOnOff":
                set.put("core:OnOffState", "on".equals(p0) || Boolean.TRUE.equals(p0) ? "on" : "off");
                break;
            case "setIntensity":
                int level = toInt(p0);
                set.put("core:LightIntensityState", level);
                set.put("core:OnOffState", level > 0 ? "on" : "off");
                break;
            case "open":
            case "up":
            case "opened":
                closure(set, 0);
                break;
            case "close":
            case "down":
            case "closed":
                closure(set, 100);
                break;
            case "my":
                closure(set, intState(device, "core:Memorized1PositionState", 50));
                break;
            case "setClosure":
            case "setPosition":
            case "setDeployment":
            case "setPositionAndLinearSpeed":
            case "setClosureAndLinearSpeed":
            case "setClosureAndOrientation":
                closure(set, "my".equals(p0) ? intState(device, "core:Memorized1PositionState", 50) : toInt(p0));
                if (command.equals("setClosureAndOrientation") && p.size() > 1) {
                    set.put("core:SlateOrientationState", toInt(p.get(1)));
                }
                break;
            case "setOrientation":
                set.put("core:SlateOrientationState", toInt(p0));
                set.put("core:SlatsOrientationState", toInt(p0));
                break;
            case "arm":
                set.put("myfox:AlarmStatusState", "armed");
                break;
            case "disarm":
                set.put("myfox:AlarmStatusState", "disarmed");
                break;
            case "partial":
                set.put("myfox:AlarmStatusState", "partial");
                break;
            case "setMemorized1Position":
                set.put("core:Memorized1PositionState", toInt(p0));
                break;
            default:
                if (command.startsWith("refresh") || command.equals("advancedRefresh")) {
                    for (JSONObject s : list(device.optJSONArray("states"))) {
                        set.put(s.optString("name"), s.opt("value"));
                    }
                }
                if (command.startsWith("set") && command.length() > 3 && p0 != null) {
                    // setX(value) sets core:XState when the device has it (setTargetTemperature...).
                    set.put("core:" + command.substring(3) + "State", p0);
                }
        }
        return set;
    }

    private static List<JSONObject> set(JSONObject device, Map<String, Object> set) {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : set.entrySet()) {
            JSONObject s = stateOf(device, e.getKey());
            if (s != null) {
                String type = s.optString("type");
                Object v = e.getValue();
                v = type.equals("INTEGER") ? (Object) toInt(v) : type.equals("FLOAT") ? (Object) toDouble(v) : v;
                put(s, "value", v);
                out.add(copy(s));
            }
        }
        return out;
    }

    private static void closure(Map<String, Object> set, int closure) {
        set.put("core:ClosureState", closure);
        set.put("core:OpenClosedState", closure >= 100 ? "closed" : "open");
    }

    static JSONObject stateOf(JSONObject device, String name) {
        for (JSONObject s : list(device.optJSONArray("states"))) {
            if (name.equals(s.optString("name"))) {
                return s;
            }
        }
        return null;
    }

    private static Object value(JSONObject device, String name) {
        JSONObject s = stateOf(device, name);
        return s == null ? null : s.opt("value");
    }

    private static int intState(JSONObject device, String name, int fallback) {
        Object v = value(device, name);
        return v == null ? fallback : toInt(v);
    }

    private static int toInt(Object v) {
        try {
            return v instanceof Number ? ((Number) v).intValue() : (int) Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            throw Req.bad("Not a number: " + v);
        }
    }

    private static double toDouble(Object v) {
        try {
            return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            throw Req.bad("Not a number: " + v);
        }
    }

    // ---- history ----

    private Object history(Req r) {
        if (r.is("GET", "history")) {
            return CloudState.values(state.history);
        }
        if (r.is("DELETE", "history")) {
            state.history.clear();
            state.emit("HistoryDeletedEvent");
            return new JSONObject();
        }
        if (r.is("GET", "history", "executions")) {
            JSONArray out = new JSONArray();
            for (JSONObject entry : state.history) {
                if (entry.optString("historyType").equals("execution")) {
                    out.put(entry);
                }
            }
            return out;
        }
        boolean execution = r.is("GET", "history", "executions", "*");
        if (execution || r.is("GET", "history", "deviceEvents", "*")) {
            String type = execution ? "execution" : "deviceEvent";
            for (JSONObject entry : state.history) {
                if (entry.optString("historyType").equals(type) && entry.optString("id").equals(r.segment(2))) {
                    return obj(type, entry);
                }
            }
            throw Req.notFound(type + " " + r.segment(2));
        }
        return null;
    }
}
