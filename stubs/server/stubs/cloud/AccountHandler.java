// Plain stand-in of the box's cloud service, for tests and the local start; not the real service.
// enduser/...: the end user, main and secondary accounts, passwords, activation, JWT.
package stubs.cloud;

import static stubs.cloud.CloudState.endUser;
import static stubs.cloud.CloudState.obj;
import static stubs.cloud.CloudState.put;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountHandler implements CloudServer.Handler {

    /** Fields of an account that PUT enduser may not change. */
    private static final String FIXED = "|userId|password|accessToken|jwt|activationToken|main|";

    private final CloudState state;

    AccountHandler(CloudState state) {
        this.state = state;
    }

    @Override
    public Object handle(Req r) throws Exception {
        if (!r.starts("enduser")) {
            return null;
        }
        if (r.is("GET", "enduser")) {
            return endUser(state.account(r.userId));
        }
        if (r.is("PUT", "enduser")) {
            JSONObject account = state.account(r.userId);
            JSONObject body = r.json();
            for (String key : CloudState.keys(body)) {
                if (!FIXED.contains("|" + key + "|")) {
                    put(account, key, body.opt(key));
                }
            }
            JSONObject event = state.emit("EndUserAccountUpdatedEvent", "userId", r.userId);
            JSONObject fields = endUser(account);
            for (String key : CloudState.keys(fields)) {
                put(event, key, fields.opt(key));
            }
            return new JSONObject();
        }
        if (r.is("GET", "enduser", "preferences")) {
            return state.array("userPreferences");
        }
        if (r.is("GET", "enduser", "jwt")) {
            String jwt = "eyJhbGciOiJub25lIn0." + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(
                obj("sub", r.userId, "iat", System.currentTimeMillis() / 1000).toString().getBytes()) + ".";
            put(state.account(r.userId), "jwt", jwt);
            state.jwts.put(jwt, r.userId);
            return obj("jwt", jwt);
        }
        if (r.is("POST", "enduser", "mainAccount")) {
            create(r.json(), true);
            return new JSONObject();
        }
        if (r.is("PUT", "enduser", "mainAccount", "password")) {
            JSONObject account = state.account(r.userId);
            JSONObject body = r.json();
            if (!account.optString("password").equals(body.optString("oldPassword"))) {
                throw Req.fail(400, "INVALID_PASSWORD", "The old password does not match");
            }
            if (!valid(r.userId, body.optString("newPassword"))) {
                throw Req.bad("The new password does not meet the password rules");
            }
            put(account, "password", body.optString("newPassword"));
            state.emit("MainAccountUpdatedEvent", "userId", r.userId);
            return new JSONObject();
        }
        if (r.is("GET", "enduser", "secondaryAccounts")) {
            JSONArray out = new JSONArray();
            for (JSONObject account : state.accounts.values()) {
                if (!account.optBoolean("main")) {
                    out.put(endUser(account));
                }
            }
            return out;
        }
        if (r.is("POST", "enduser", "secondaryAccounts")) {
            String userId = create(r.json(), false);
            state.emit("EndUserAccountCreatedEvent", "userId", userId);
            return new JSONObject();
        }
        if (r.is("GET", "enduser", "secondaryAccounts", "*")) {
            JSONObject account = state.account(r.segment(2));
            if (account.optBoolean("main")) {
                throw Req.notFound("secondary account " + r.segment(2));
            }
            return endUser(account);
        }
        if (r.is("DELETE", "enduser", "secondaryAccounts", "*") || r.is("DELETE", "enduser", "*")) {
            String userId = r.segment(r.seg.size() - 1);
            state.account(userId);
            if (r.seg.size() == 3 && state.accounts.get(userId).optBoolean("main")) {
                throw Req.notFound("secondary account " + userId);
            }
            state.accounts.remove(userId);
            state.tokens.values().removeIf(userId::equals);
            state.jwts.values().removeIf(userId::equals);
            state.emit("EndUserAccountDeletedEvent", "userId", userId);
            state.endSessionsOf(userId);
            return new JSONObject();
        }
        if (r.is("POST", "enduser", "*", "activationEmail")) {
            JSONObject account = state.account(r.segment(1));
            String token = CloudState.newId();
            put(account, "activationToken", token);
            System.out.println("[cloud stand-in] activation mail to " + account.optString("email", r.segment(1))
                + ": token " + token);
            return new JSONObject();
        }
        if (r.is("POST", "enduser", "*", "validate")) {
            JSONObject account = state.account(r.segment(1));
            String token = r.json().optString("token");
            boolean ok = !token.isEmpty() && token.equals(account.optString("activationToken"));
            if (ok) {
                account.remove("activationToken");
                put(account, "validated", true);
            }
            return obj("emailAndAccountValidated", ok);
        }
        if (r.is("POST", "enduser", "checkPassword")) {
            JSONObject body = r.json();
            return check(body.optString("userId", r.userId), body.optString("password"));
        }
        if (r.is("POST", "enduser", "resetPassword")) {
            JSONObject body = r.json();
            JSONObject account = state.accounts.get(body.optString("userId"));
            if (account != null && account.optString("email").equalsIgnoreCase(body.optString("email"))) {
                System.out.println("[cloud stand-in] password reset mail to " + account.optString("email"));
            }
            return new JSONObject();
        }
        return null;
    }

    /** Creates an account from {"endUser":{..},"password",..} or a flat end user with "password". */
    private String create(JSONObject body, boolean main) {
        JSONObject user = body.optJSONObject("endUser") != null ? body.optJSONObject("endUser") : body;
        String userId = user.optString("userId", user.optString("email"));
        String password = body.optString("password", user.optString("password"));
        if (userId.isEmpty() || password.isEmpty()) {
            throw Req.bad("userId and password are required");
        }
        if (state.accounts.containsKey(userId)) {
            throw Req.fail(400, "USER_ALREADY_EXISTS", "User " + userId + " already exists");
        }
        String gatewayId = body.optString("gatewayId");
        if (main && !gatewayId.isEmpty() && !state.gateways.containsKey(gatewayId)) {
            throw Req.notFound("gateway " + gatewayId);
        }
        JSONObject account = CloudState.copy(user);
        put(account, "userId", userId);
        put(account, "password", password);
        put(account, "main", main);
        for (String key : new String[] {"label", "template", "expiration", "userLocation"}) {
            put(account, key, body.opt(key));
        }
        state.accounts.put(userId, account);
        if (main) {
            state.emit("MainAccountUpdatedEvent", "userId", userId);
        }
        return userId;
    }

    private static boolean valid(String userId, String password) {
        return check(userId, password).optBoolean("valid");
    }

    /** The password rules: 8 characters or more, a letter and a digit, not the user id. */
    private static JSONObject check(String userId, String password) {
        JSONArray errors = new JSONArray();
        if (password.length() < 8) {
            errors.put("TOO_SHORT");
        }
        if (!password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            errors.put("LETTERS_AND_DIGITS_REQUIRED");
        }
        String name = userId.contains("@") ? userId.substring(0, userId.indexOf('@')) : userId;
        if (!name.isEmpty() && password.toLowerCase().contains(name.toLowerCase())) {
            errors.put("CONTAINS_USER_ID");
        }
        return obj("valid", errors.length() == 0, "errors", errors);
    }
}
