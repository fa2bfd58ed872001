// Plain stand-in of the box's cloud service, for tests and the local start; not the real service.
// enduser/pushSubscriptions: the phones subscribed to the setup's push notifications.
package stubs.cloud;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class PushHandler implements CloudServer.Handler {

    /** The subscriptions by deviceId, in the order they were made. */
    public final Map<String, JSONObject> subscriptions = new LinkedHashMap<>();

    @Override
    public Object handle(Req r) throws Exception {
        if (r.is("GET", "enduser", "pushSubscriptions")) {
            return CloudState.values(subscriptions.values());
        }
        if (r.is("POST", "enduser", "pushSubscriptions")) {
            JSONObject subscription = r.json();
            String id = CloudState.newId();
            subscriptions.put(id, subscription.put("deviceId", id));
            return new JSONObject().put("deviceId", id);
        }
        if (r.is("DELETE", "enduser", "pushSubscriptions", "*")) {
            if (subscriptions.remove(r.segment(2)) == null) {
                throw Req.notFound("push subscription " + r.segment(2));
            }
            return new JSONObject();
        }
        return null;
    }
}
