// Plain stand-in of the box's cloud service, for tests and the local start; not the real service.
// setup/...: the setup, gateways, devices, places, options, sun times, label, secrets, protocol
// groups, disconnection alerts; and interactiveNotifications.
package stubs.cloud;

import static stubs.cloud.CloudState.copy;
import static stubs.cloud.CloudState.list;
import static stubs.cloud.CloudState.obj;
import static stubs.cloud.CloudState.put;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class SetupHandler implements CloudServer.Handler {

    private final CloudState state;

    SetupHandler(CloudState state) {
        this.state = state;
    }

    @Override
    public Object handle(Req r) throws Exception {
        if (r.is("GET", "interactiveNotifications")) {
            return state.array("interactiveNotifications");
        }
        if (r.is("GET", "interactiveNotifications", "history")) {
            return state.array("interactiveNotificationsHistory");
        }
        if (!r.starts("setup")) {
            return null;
        }
        if (r.is("GET", "setup")) {
            return state.setup();
        }
        if (r.starts("setup", "gateways")) {
            return gateways(r);
        }
        if (r.starts("setup", "devices")) {
            return devices(r);
        }
        if (r.starts("setup", "places")) {
            return places(r);
        }
        if (r.is("GET", "setup", "options")) {
            return state.array("setupOptions");
        }
        if (r.is("GET", "setup", "options", "quota")) {
            return state.section("setupQuota");
        }
        if (r.is("GET", "setup", "dawnTime") || r.is("GET", "setup", "duskTime")) {
            return obj("result", sun(r.segment(1).equals("dawnTime")));
        }
        if (r.is("GET|PUT", "setup", "label")) {
            if (r.method.equals("PUT")) {
                String label = r.json().optString("label");
                if (label.isEmpty()) {
                    throw Req.bad("label is required");
                }
                state.label = label;
            }
            return obj("result", state.label);
        }
        if (r.starts("setup", "secrets")) {
            return secrets(r);
        }
        if (r.is("GET", "setup", "protocols", "groups")) {
            return CloudState.values(state.collection("protocolGroups").values());
        }
        if (r.is("PUT", "setup", "disconnectionAlert", "configuration")) {
            put(alerts(), "setup", r.json());
            return new JSONObject();
        }
        return null;
    }

    private Object gateways(Req r) {
        if (r.is("GET", "setup", "gateways")) {
            return CloudState.values(state.gateways.values());
        }
        String id = r.segment(2);
        if (r.is("PUT", "setup", "gateways", "*", "attach")) {
            if (state.gateways.containsKey(id)) {
                throw Req.fail(400, "GATEWAY_ALREADY_ATTACHED", "Gateway " + id + " is already attached");
            }
            JSONObject gateway = copy(state.gateways.values().iterator().next());
            put(gateway, "gatewayId", id);
            state.gateways.put(id, gateway);
            state.emit("GatewayAttachedEvent", "gatewayId", id);
            return new JSONObject();
        }
        JSONObject gateway = state.gateway(id);
        JSONObject protocols = state.section("protocols").optJSONObject(id);
        if (r.is("GET", "setup", "gateways", "*")) {
            return gateway;
        }
        if (r.is("GET", "setup", "gateways", "*", "version")) {
            return obj("result", gateway.optJSONObject("connectivity").optString("protocolVersion"));
        }
        if (r.is("PUT", "setup", "gateways", "*", "update")) {
            state.emit("GatewayFirmwareUpdateEvent", "gatewayId", id);
            put(gateway, "upToDate", true);
            put(gateway, "updateStatus", "UP_TO_DATE");
            state.emit("GatewayFirmwareUpdateCompletedEvent", "gatewayId", id);
            return new JSONObject();
        }
        if (r.is("PUT", "setup", "gateways", "*", "detach")) {
            state.gateways.remove(id);
            if (r.json().optBoolean("purgeDependencies")) {
                state.devices.values().removeIf(d -> d.optString("deviceURL").contains("://" + id + "/"));
            }
            state.emit("GatewayDetachedEvent", "gatewayId", id);
            return new JSONObject();
        }
        if (r.is("GET", "setup", "gateways", "*", "availableProtocols")) {
            return protocols == null ? new JSONArray() : protocols.optJSONArray("available");
        }
        if (r.is("GET", "setup", "gateways", "*", "activeProtocols")) {
            return protocols == null ? new JSONArray() : protocols.optJSONArray("active");
        }
        if (r.is("GET", "setup", "gateways", "*", "supportedProtocols")) {
            return protocols == null ? new JSONArray() : protocols.optJSONArray("supported");
        }
        JSONArray offers = state.section("partnerOffers").optJSONArray(id);
        if (r.is("GET", "setup", "gateways", "*", "partnerOffers")) {
            return offers == null ? new JSONArray() : offers;
        }
        if (r.is("POST", "setup", "gateways", "*", "partnerOffers", "*", "activate")
                || r.is("POST", "setup", "gateways", "*", "partnerOffers", "*", "deactivate")) {
            for (JSONObject offer : list(offers)) {
                if (offer.optString("name").equals(r.segment(4)) || offer.optString("id").equals(r.segment(4))) {
                    put(offer, "active", r.segment(5).equals("activate"));
                    return new JSONObject();
                }
            }
            throw Req.notFound("partner offer " + r.segment(4));
        }
        if (r.is("POST", "setup", "gateways", "*", "protocols", "*", "devices", "states", "refresh")) {
            String scheme = scheme(r.segment(4));
            for (JSONObject device : state.devices.values()) {
                if (device.optString("deviceURL").startsWith(scheme + "://" + id + "/")) {
                    state.emit("DeviceStateChangedEvent", "deviceURL", device.optString("deviceURL"),
                        "deviceStates", device.optJSONArray("states"));
                }
            }
            return new JSONObject();
        }
        if (r.is("POST", "setup", "gateways", "*", "protocols", "*", "keepAlive")) {
            put(gateway, "alive", true);
            return new JSONObject();
        }
        if (r.is("POST", "setup", "gateways", "*", "modules", "mylink")) {
            put(gateway, "myLinkModule", true);
            return new JSONObject();
        }
        if (r.is("PUT", "setup", "gateways", "*", "functions", "*")) {
            JSONArray functions = gateway.optJSONArray("functions");
            JSONArray updated = new JSONArray();
            for (int i = 0; functions != null && i < functions.length(); i++) {
                if (!functions.optString(i).equals(r.segment(4))) {
                    updated.put(functions.optString(i));
                }
            }
            if (String.valueOf(r.json().opt("enabled")).equals("true")) {
                updated.put(r.segment(4));
            }
            put(gateway, "functions", updated);
            return new JSONObject();
        }
        if (r.is("GET|PUT", "setup", "gateways", "*", "disconnectionAlert", "configuration")) {
            if (r.method.equals("PUT")) {
                put(alerts(), id, obj("timeout", r.json().optInt("timeout")));
            }
            JSONObject alert = alerts().optJSONObject(id);
            return alert == null ? obj("timeout", 0) : alert;
        }
        return null;
    }

    /** The URL scheme of a protocol type given as an int id or a name. */
    private static String scheme(String protocol) {
        Map<String, String> ids = Map.of("1", "io", "2", "rts", "3", "zigbee", "8", "zwave", "29", "internal");
        return ids.getOrDefault(protocol, protocol.toLowerCase());
    }

    private JSONObject alerts() {
        return state.section("disconnectionAlerts");
    }

    private Object devices(Req r) {
        if (r.is("GET", "setup", "devices")) {
            return CloudState.values(state.devices.values());
        }
        List<String> rest = r.seg.subList(2, r.seg.size());
        boolean alternatives = rest.size() > 1 && rest.get(rest.size() - 1).equals("alternativeControllables");
        String url = String.join("/", alternatives ? rest.subList(0, rest.size() - 1) : rest);
        if (!r.method.equals("GET")) {
            return null;
        }
        JSONObject device = state.device(url);
        if (!alternatives) {
            return device;
        }
        JSONArray known = state.section("alternativeControllables").optJSONArray(device.optString("controllableName"));
        return known != null ? known : new JSONArray().put(obj("controllableName", device.optString("controllableName"),
            "label", device.optString("label"), "uiClass", device.optString("uiClass"),
            "widget", device.optString("widget")));
    }

    private Object places(Req r) {
        if (r.is("GET", "setup", "places")) {
            return state.rootPlace;
        }
        if (r.seg.size() != 3) {
            return null;
        }
        JSONObject[] found = state.findPlace(state.rootPlace, null, r.segment(2));
        if (found == null) {
            throw Req.notFound("place " + r.segment(2));
        }
        JSONObject place = found[0];
        if (r.is("GET", "setup", "places", "*")) {
            return place;
        }
        if (r.is("PUT", "setup", "places", "*")) {
            JSONObject body = r.json();
            for (String key : CloudState.keys(body)) {
                if (!key.equals("oid") && !key.equals("subPlaces")) {
                    put(place, key, body.opt(key));
                }
            }
            put(place, "lastUpdateTime", System.currentTimeMillis());
            state.emit("PlaceUpdatedEvent", "placeOID", r.segment(2));
            return new JSONObject();
        }
        if (r.is("DELETE", "setup", "places", "*")) {
            if (found[1] == null) {
                throw Req.bad("The root place cannot be deleted");
            }
            JSONArray siblings = found[1].optJSONArray("subPlaces");
            for (int i = 0; i < siblings.length(); i++) {
                if (siblings.optJSONObject(i) == place) {
                    siblings.remove(i);
                    break;
                }
            }
            for (JSONObject device : state.devices.values()) {
                if (device.optString("placeOID").equals(r.segment(2))) {
                    put(device, "placeOID", found[1].optString("oid"));
                }
            }
            state.emit("PlaceDeletedEvent", "placeOID", r.segment(2));
            return new JSONObject();
        }
        return null;
    }

    private Object secrets(Req r) {
        Map<String, JSONObject> secrets = state.collection("secrets");
        if (r.is("GET", "setup", "secrets")) {
            JSONArray out = new JSONArray();
            for (JSONObject secret : secrets.values()) {
                if (r.param("scope").isEmpty() || r.param("scope").equals(secret.optString("scope"))) {
                    out.put(secret);
                }
            }
            return out;
        }
        if (r.is("POST", "setup", "secrets")) {
            JSONObject secret = r.json();
            if (secret.optString("scope").isEmpty()) {
                put(secret, "scope", r.param("scope").isEmpty() ? null : r.param("scope"));
            }
            String oid = CloudState.newId();
            put(secret, "oid", oid);
            secrets.put(oid, secret);
            return obj("id", oid);
        }
        if (r.is("POST", "setup", "secrets", "unlock")) {
            for (JSONObject locked : secrets.values()) {
                if (locked.optString("scope").equals(r.param("scope"))) {
                    put(locked, "locked", false);
                }
            }
            return new JSONObject();
        }
        JSONObject secret = secrets.get(r.segment(2));
        if (r.seg.size() == 3 && secret == null) {
            throw Req.notFound("secret " + r.segment(2));
        }
        if (r.is("PUT", "setup", "secrets", "*")) {
            JSONObject body = r.json();
            for (String key : CloudState.keys(body)) {
                if (!key.equals("oid")) {
                    put(secret, key, body.opt(key));
                }
            }
            return new JSONObject();
        }
        if (r.is("DELETE", "setup", "secrets", "*")) {
            secrets.remove(r.segment(2));
            return new JSONObject();
        }
        return null;
    }

    /** Today's sunrise (dawn) or sunset at the setup's location, by the sunrise equation, in ms since the epoch. */
    private long sun(boolean dawn) {
        JSONObject location = state.file.optJSONObject("location");
        double n = Math.floor(System.currentTimeMillis() / 86_400_000.0) + 2440588 - 2451545;
        double j = n + 0.0008 - location.optDouble("longitude") / 360;
        double m = Math.toRadians((357.5291 + 0.98560028 * j) % 360);
        double c = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double l = Math.toRadians((Math.toDegrees(m) + c + 180 + 102.9372) % 360);
        double transit = 2451545.0 + j + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * l);
        double declination = Math.asin(Math.sin(l) * Math.sin(Math.toRadians(23.4397)));
        double latitude = Math.toRadians(location.optDouble("latitude"));
        double hourAngle = Math.toDegrees(Math.acos((Math.sin(Math.toRadians(-0.833)) - Math.sin(latitude)
            * Math.sin(declination)) / (Math.cos(latitude) * Math.cos(declination))));
        return Math.round(((dawn ? transit - hourAngle / 360 : transit + hourAngle / 360) - 2440587.5) * 86_400_000);
    }
}
