/*
 * Builds the end-user account and setup label requests: every method hands an HTTP method, an
 * optional JSON body and path segments to send, which sends the request and returns its id.
 */
package com.drarefen.epos.provider.account

import com.drarefen.epos.models.Account
import com.drarefen.epos.models.EndUser
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONObject

/**
 * The end-user account requests; each returns the request id.
 */
object EPAccountRequest {

    fun getEndUser(): Int = send(EPRequest.Method.get, null, "enduser")

    /**
     * The account gives its own JSON body through toJson.
     */
    fun createMainAccount(account: Account): Int = send(EPRequest.Method.post, account.toJson(), "enduser", "mainAccount")

    /**
     * Both passwords travel in the body of a PUT to the segments enduser, mainAccount, password.
     */
    fun updateMainAccountPassword(oldPassword: String, newPassword: String): Int = send(
        EPRequest.Method.put,
        JSONObject().put("oldPassword", oldPassword).put("newPassword", newPassword),
        "enduser", "mainAccount", "password"
    )

    fun createSecondaryAccount(account: Account): Int =
        send(EPRequest.Method.post, account.toJson(), "enduser", "secondaryAccounts")

    fun getSecondaryUser(userId: String): Int = send(EPRequest.Method.get, null, "enduser", "secondaryAccounts", userId)

    /**
     * Here the user id comes right after enduser, unlike in the secondaryAccounts requests.
     */
    fun sendAccountActivationEmail(userId: String): Int =
        send(EPRequest.Method.post, null, "enduser", userId, "activationEmail")

    fun validateUserAccount(userId: String, token: String): Int =
        send(EPRequest.Method.post, JSONObject().put("token", token), "enduser", userId, "validate")

    fun getSetupLabel(): Int = send(EPRequest.Method.get, null, "setup", "label")

    fun updateSetupLabel(label: String): Int = send(EPRequest.Method.put, JSONObject().put("label", label), "setup", "label")

    fun checkPassword(userId: String, password: String): Int = send(
        EPRequest.Method.post, JSONObject().put("userId", userId).put("password", password), "enduser", "checkPassword"
    )

    fun resetPassword(userId: String, email: String): Int = send(
        EPRequest.Method.post, JSONObject().put("userId", userId).put("email", email), "enduser", "resetPassword"
    )

    fun getJWTToken(): Int = send(EPRequest.Method.get, null, "enduser", "jwt")

    fun updateEndUser(endUser: EndUser): Int = send(EPRequest.Method.put, endUser.toJson(), "enduser")

    /**
     * The JSON content type and the body are set only when a body is given, so GET requests and
     * the POST of sendAccountActivationEmail go out without one; for example,
     * getSecondaryUser("u1") sends a GET with the segments enduser, secondaryAccounts, u1.
     */
    private fun send(method: EPRequest.Method, body: JSONObject?, vararg path: String): Int {
        val builder = EPRequestBuilder.create().setMethod(method).setUrl(*path)
        if (body != null) builder.headerContentTypeJsonUtf8().setPostData(body)
        return builder.send()
    }
}
