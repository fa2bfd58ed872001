// Plain stand-in of the box's cloud service, for tests and the local start; not the real service.
// Partner configuration (config/netatmo, muller, ogcp, opendoors, somfythermostat, {gw}/rtd,
// {gw}/{protocol}/group, setup/externalServices/...). No partner is reached: the partner's side is
// the "partners" section of the setup file (sites, instances), and linking an account is taken as
// done as soon as its authentication URL or tokens are asked for.
package stubs.cloud;

import static stubs.cloud.CloudState.obj;
import static stubs.cloud.CloudState.put;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;

final class PartnerHandler implements CloudServer.Handler {

    private final CloudState state;
    private final Supplier<String> baseUrl;

    PartnerHandler(CloudState state, Supplier<String> baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
    }

    @Override
    public Object handle(Req r) throws Exception {
        if (r.is("GET", "setup", "externalServices", "somfythermostat", "auth", "tokens", "*")) {
            return partner("somfythermostat").optBoolean("linked")
                ? new JSONArray().put(obj("type", r.segment(5), "state", "ACTIVE")) : new JSONArray();
        }
        if (r.is("GET", "setup", "externalServices", "somfyprotect", "auth", "tokens", "*")) {
            return obj("accessToken", "protect-" + r.segment(5).toLowerCase());
        }
        if (!r.starts("config") || r.seg.size() < 3) {
            return null;
        }
        switch (r.segment(1)) {
            case "netatmo":
            case "muller":
                return netatmo(r, r.segment(1));
            case "ogcp":
                return ogcp(r);
            case "opendoors":
                return opendoors(r);
            case "somfythermostat":
                return thermostat(r);
            default:
                return gatewayConfig(r);
        }
    }

    /** Netatmo, and Muller which answers with the same Netatmo event names. */
    private Object netatmo(Req r, String name) {
        JSONObject p = partner(name);
        String prefix = name.equals("muller") ? "NETATMO_MULLER-" : "NETATMO-";
        if (r.is("POST", "config", name, "createAuthenticationURL", "*")) {
            return authenticationUrl(p, name, r.segment(3));
        }
        if (r.is("POST", "config", name, "tokens")) {
            JSONObject body = r.json();
            if (body.optString("username").isEmpty() || body.optString("password").isEmpty()) {
                throw Req.bad("username and password are required");
            }
            put(p, "linked", true);
            return new JSONObject();
        }
        if (r.is("PUT", "config", name, "tokens")) {
            result(p, "NetatmoRefreshCurrentToken", null);
            return new JSONObject();
        }
        if (r.is("POST", "config", name, "discoverGatewaysCandidates")) {
            result(p, "NetatmoGetSites", null, "sites", p.optJSONArray("sites"));
            return new JSONObject();
        }
        if (r.is("POST", "config", "netatmo", "discoverHomeCoachsCandidates")) {
            result(p, "NetatmoDiscoverHomeCoachsCandidates", null, "sites", p.optJSONArray("homeCoachs"));
            return new JSONObject();
        }
        boolean coach = r.is("POST", "config", "netatmo", "discoverHomeCoachGateway", "*");
        if (coach || r.is("POST", "config", name, "discoverGateway", "*")) {
            String event = coach ? "NetatmoDiscoverHomeCoachGateway" : "NetatmoDiscoverGateway";
            String site = r.segment(3);
            String gatewayId = (coach ? "NETATMO_HOME_COACH-" : prefix) + site;
            String failure = !has(p.optJSONArray(coach ? "homeCoachs" : "sites"), "siteId", site) ? "UNKNOWN_GATEWAY"
                : has(p.optJSONArray("attached"), null, gatewayId) ? "GATEWAY_ALREADY_ATTACHED" : null;
            if (p.optBoolean("linked") && failure == null) {
                attach(p, gatewayId);
            }
            result(p, event, failure, "gatewayId", gatewayId);
            return new JSONObject();
        }
        if (r.is("POST", "config", name, "gateways", "*", "discoverDevices")
                || r.is("POST", "config", "netatmo", "gateways", "*", "discoverHomeCoachDevice")) {
            discovered(p, r.segment(3), "Discover", "DiscoverCompleteEvent", "DiscoverFailedEvent");
            return new JSONObject();
        }
        if (r.is("POST", "config", "netatmo", "gateways", "*", "addOrUpdateWebhook")) {
            discovered(p, r.segment(3), "Webhook", "NetatmoAddWebhookCompletedEvent", "NetatmoAddWebhookFailedEvent");
            return new JSONObject();
        }
        return null;
    }

    private Object ogcp(Req r) {
        JSONObject p = partner("ogcp");
        if (r.is("GET", "config", "ogcp", "instances")) {
            return p.optJSONArray("instances");
        }
        String cloudId = r.segment(2);
        if (!has(p.optJSONArray("instances"), "cloudId", cloudId)) {
            throw Req.notFound("cloud " + cloudId);
        }
        if (r.is("POST", "config", "ogcp", "*", "oauth2", "createAuthenticationURL")) {
            return authenticationUrl(p, "ogcp/" + cloudId, r.json().optString("redirectURL"));
        }
        if (r.is("POST", "config", "ogcp", "*", "oauth2", "passwordGrant")) {
            JSONObject body = r.json();
            if (body.optString("username").isEmpty() || body.optString("userPassword").isEmpty()) {
                throw Req.fail(400, "AUTHENTICATION_ERROR", "username and userPassword are required");
            }
            put(p, "linked", true);
            return new JSONObject();
        }
        if (r.is("POST", "config", "ogcp", "*", "oauth2", "tokens", "refresh")) {
            state.emit(p.optBoolean("linked") ? "OgcpTokensRefreshCompletedEvent" : "OgcpTokensRefreshFailedEvent",
                "cloudId", cloudId, "failureType", p.optBoolean("linked") ? null : "NOT_AUTHENTICATED");
            return new JSONObject();
        }
        if (r.is("POST", "config", "ogcp", "*", "discover", "sites")) {
            boolean ok = p.optBoolean("linked");
            state.emit(ok ? "OgcpDiscoverSitesCompletedEvent" : "OgcpDiscoverSitesFailedEvent", "cloudId", cloudId,
                "sites", ok ? p.optJSONArray("sites") : null, "failureType", ok ? null : "NOT_AUTHENTICATED");
            return new JSONObject();
        }
        if (r.is("POST", "config", "ogcp", "*", "discover", "sites", "*")) {
            String failure = !p.optBoolean("linked") ? "NOT_AUTHENTICATED"
                : !has(p.optJSONArray("sites"), "siteId", r.segment(5)) ? "UNKNOWN_SITE" : null;
            if (failure == null) {
                attach(p, "OGCP-" + r.segment(5));
            }
            state.emit(failure == null ? "OgcpDiscoverSiteCompletedEvent" : "OgcpDiscoverSiteFailedEvent", "cloudId", cloudId,
                "siteId", r.segment(5), "failureType", failure);
            return new JSONObject();
        }
        if (r.is("POST", "config", "ogcp", "*", "discover", "device", "*")
                || r.is("POST", "config", "ogcp", "*", "pairing", "device", "*")) {
            if (r.json().length() == 0) {
                throw Req.bad(r.segment(3).equals("discover") ? "commissioningKey is required"
                    : "commissioningData is required");
            }
            put(p, r.segment(3).equals("discover") ? "discoveredDevice" : "pairedDevice", r.segment(5));
            return new JSONObject();
        }
        return null;
    }

    private Object opendoors(Req r) {
        JSONObject p = partner("opendoors");
        if (r.is("POST", "config", "opendoors", "createAuthenticationURL", "*")) {
            return authenticationUrl(p, "opendoors", r.segment(3));
        }
        if (r.is("POST", "config", "opendoors", "tokens")) {
            if (r.json().optString("username").isEmpty()) {
                throw Req.bad("username is required");
            }
            put(p, "linked", true);
            return new JSONObject();
        }
        linked(p);
        if (r.is("POST", "config", "opendoors", "discoverGateway")) {
            attach(p, "OPENDOORS-" + state.setupOID);
            return new JSONObject();
        }
        if (r.is("POST", "config", "opendoors", "*", "discoverDevices")) {
            attached(p, r.segment(2));
            return new JSONObject();
        }
        return null;
    }

    private Object thermostat(Req r) {
        JSONObject p = partner("somfythermostat");
        if (r.is("POST", "config", "somfythermostat", "tokens")) {
            JSONObject body = r.json();
            if (body.optString("password").isEmpty()
                    || body.optString("username", body.optString("email")).isEmpty()) {
                throw Req.fail(400, "AUTHENTICATION_ERROR", "username (or email) and password are required");
            }
            put(p, "linked", true);
            return new JSONObject();
        }
        linked(p);
        if (r.is("PUT", "config", "somfythermostat", "tokens")
                || r.is("POST", "config", "somfythermostat", "discoverGateways")) {
            return new JSONObject();
        }
        if (r.is("POST", "config", "somfythermostat", "discoverGateways", "*")) {
            if (!has(p.optJSONArray("gateways"), "gatewayId", r.segment(3))) {
                throw Req.notFound("thermostat gateway " + r.segment(3));
            }
            attach(p, r.segment(3));
            return new JSONObject();
        }
        if (r.is("POST", "config", "somfythermostat", "*", "discoverDevices")) {
            attached(p, r.segment(2));
            return new JSONObject();
        }
        if (r.is("POST|DELETE", "config", "somfythermostat", "*", "webhook", "*")) {
            attached(p, r.segment(2));
            JSONObject hooks = p.optJSONObject("webhooks") == null ? new JSONObject() : p.optJSONObject("webhooks");
            put(hooks, r.segment(2) + "/" + r.segment(4), r.method.equals("POST") ? true : null);
            put(p, "webhooks", hooks);
            return new JSONObject();
        }
        return null;
    }

    /** config/{gw}/rtd/... and config/{gw}/{protocolType}/group. */
    private Object gatewayConfig(Req r) {
        String gatewayId = r.segment(1);
        JSONObject rtd = partner("rtd");
        if (r.is("GET", "config", "*", "rtd", "deviceAddress")) {
            state.gateway(gatewayId);
            if (rtd.optString("deviceAddress").isEmpty()) {
                put(rtd, "deviceAddress", String.format("%06X", (int) (Math.random() * 0xFFFFFF)));
            }
            return obj("deviceAddress", rtd.optString("deviceAddress"));
        }
        if (r.is("POST", "config", "*", "rtd", "discover")) {
            state.gateway(gatewayId);
            put(rtd, "discovering", true);
            return new JSONObject();
        }
        if (r.is("POST", "config", "*", "rtd", "transferKey", "*")) {
            state.gateway(gatewayId);
            if (!r.segment(4).equals(rtd.optString("deviceAddress"))) {
                throw Req.notFound("RTD device " + r.segment(4));
            }
            put(rtd, "keyTransferred", r.segment(4));
            return new JSONObject();
        }
        if (r.is("POST", "config", "*", "*", "group")) {
            state.gateway(gatewayId);
            JSONObject body = r.json();
            if (body.optString("label").isEmpty()) {
                throw Req.bad("label is required");
            }
            String oid = CloudState.newId();
            state.collection("protocolGroups").put(oid, obj("oid", oid, "gatewayId", gatewayId,
                "protocolType", r.segment(2), "label", body.optString("label"), "capacity", body.opt("capacity"),
                "devices", new JSONArray()));
            return obj("id", oid);
        }
        return null;
    }

    // ---- helpers ----

    private JSONObject partner(String name) {
        JSONObject partners = state.section("partners");
        JSONObject p = partners.optJSONObject(name);
        if (p == null) {
            p = new JSONObject();
            put(partners, name, p);
        }
        return p;
    }

    /** The URL the app would open to sign in at the partner; the account counts as linked from now on. */
    private JSONObject authenticationUrl(JSONObject p, String name, String redirect) {
        put(p, "linked", true);
        return obj("authenticationURL", baseUrl.get() + "/partners/" + name + "/authorize?state="
            + CloudState.newId() + "&redirect_uri=" + URLEncoder.encode(redirect, StandardCharsets.UTF_8));
    }

    /** Queues <prefix>CompletedEvent, or <prefix>FailedEvent with failureType when not linked or failed. */
    private void result(JSONObject p, String prefix, String failure, Object... fields) {
        String failureType = !p.optBoolean("linked") ? "NOT_AUTHENTICATED" : failure;
        Object[] all = new Object[fields.length + 2];
        System.arraycopy(fields, 0, all, 0, fields.length);
        all[fields.length] = "failureType";
        all[fields.length + 1] = failureType;
        if (failureType != null) {
            for (int i = 0; i + 1 < fields.length; i += 2) {
                if (fields[i].equals("sites")) {
                    all[i + 1] = null;
                }
            }
        }
        state.emit(prefix + (failureType == null ? "CompletedEvent" : "FailedEvent"), all);
    }

    /** Device discovery or webhook on an attached partner gateway. */
    private void discovered(JSONObject p, String gatewayId, String what, String completed, String failed) {
        boolean ok = p.optBoolean("linked") && has(p.optJSONArray("attached"), null, gatewayId);
        if (ok && what.equals("Discover")) {
            createDevice(gatewayId);
        }
        state.emit(ok ? completed : failed, "gatewayId", gatewayId, "failureType", ok ? null : "UNKNOWN_GATEWAY");
        if (ok) {
            put(p, what.equals("Webhook") ? "webhook" : "discovered", gatewayId);
        }
    }

    /** The configuration component behind a Netatmo, Home Coach or Muller gateway, created once, with its event. */
    private void createDevice(String gatewayId) {
        String url = "netatmo://" + gatewayId + "/0";
        if (state.devices.containsKey(url)) {
            return;
        }
        String widget = gatewayId.startsWith("NETATMO_HOME_COACH-") ? "NetatmoHomeCoachConfiguration"
            : gatewayId.startsWith("NETATMO_MULLER-") ? "NetatmoConfigurationComponent" : "NetatmoWeatherStationConfiguration";
        long now = System.currentTimeMillis();
        state.devices.put(url, obj("deviceURL", url, "label", widget, "controllableName", "netatmo:" + widget,
            "widget", widget, "uiClass", "ConfigurationComponent", "placeOID", state.rootPlace.optString("oid"),
            "available", true, "enabled", true, "type", 1, "oid", CloudState.newId(), "creationTime", now,
            "lastUpdateTime", now, "states", new JSONArray(), "attributes", new JSONArray(),
            "definition", obj("commands", new JSONArray(), "states", new JSONArray(), "widgetName", widget,
                "uiClass", "ConfigurationComponent", "qualifiedName", "netatmo:" + widget, "type", "ACTUATOR")));
        state.emit("DeviceCreatedEvent", "deviceURL", url);
    }

    private void attach(JSONObject p, String gatewayId) {
        JSONArray attached = p.optJSONArray("attached") == null ? new JSONArray() : p.optJSONArray("attached");
        if (!has(attached, null, gatewayId)) {
            attached.put(gatewayId);
        }
        put(p, "attached", attached);
    }

    private void attached(JSONObject p, String gatewayId) {
        if (!has(p.optJSONArray("attached"), null, gatewayId)) {
            throw Req.notFound("partner gateway " + gatewayId);
        }
    }

    private static void linked(JSONObject p) {
        if (!p.optBoolean("linked")) {
            throw Req.fail(400, "NOT_AUTHENTICATED", "No partner account is linked");
        }
    }

    /** Whether the array holds the value (key null) or an object whose key has the value. */
    private static boolean has(JSONArray array, String key, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            Object item = array.opt(i);
            if (key == null ? value.equals(String.valueOf(item))
                    : item instanceof JSONObject && value.equals(((JSONObject) item).optString(key))) {
                return true;
            }
        }
        return false;
    }
}
