package com.drarefen.epos.manager

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.events.EndUserEvent
import com.drarefen.epos.events.Event
import com.drarefen.epos.events.MainAccountUpdatedEvent
import com.drarefen.epos.extension.request
import com.drarefen.epos.extension.waitForEvent
import com.drarefen.epos.extension.device.toSafeJSONObject
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.Account
import com.drarefen.epos.models.CheckPasswordResult
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EndUser
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.Quota
import com.drarefen.epos.models.UserLocation
import com.drarefen.epos.parsers.JSONPasswordParser
import com.drarefen.epos.provider.account.EPAccountRequest
import com.drarefen.epos.requests.EPRequest
import org.json.JSONObject

/**
 * @class EPAccountManager
 * Class used to manage ePOS end user accounts
 */
class EPAccountManager private constructor() : EPOSManager, EventListener {

    companion object {

        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls share one instance.
         */
        private val lazyInstance: EPAccountManager by lazy {
            EPAccountManager()
        }

        /**
         * Used to retrieve this singleton
         */
        @JvmStatic
        fun getInstance(): EPAccountManager = lazyInstance
    }

    var endUser: EndUser? = null
    var quota: Quota? = null
    private val secondaryListeners = mutableSetOf<OnSecondaryAccountListener>()
    private val mainUpdateListeners = mutableSetOf<OnMainAccountUpdateListener>()
    private val _secondaryAccounts = mutableListOf<EndUser>()
    /**
     * This exposes the live backing list, so a held reference reflects later changes.
     */
    val secondaryAccounts: List<EndUser> get() = _secondaryAccounts

    /**
     * Replaces the whole list without notifying any listener.
     */
    fun refreshSecondaryAccountList(list: List<EndUser>) {
        _secondaryAccounts.clear()
        _secondaryAccounts.addAll(list)
    }

    fun registerSecondaryAccountListener(listener: OnSecondaryAccountListener) {
        secondaryListeners.add(listener)
    }

    fun unregisterSecondaryAccountListener(listener: OnSecondaryAccountListener) {
        secondaryListeners.remove(listener)
    }

    fun registerMainUpdateListener(listener: OnMainAccountUpdateListener) {
        mainUpdateListeners.add(listener)
    }

    fun unregisterMainUpdateListener(listener: OnMainAccountUpdateListener) {
        mainUpdateListeners.remove(listener)
    }

    /**
     * Used to create a new main ePOS end user account.
     *
     * @param endUser The user.
     * @param gatewayId The user's gateway ID.
     * @param userLocation The user's location.
     * @param applicationId The ePOS-1 backend application ID.
     * @param label The user name label.
     * @param template The user account template.
     *
     * @see Listener
     */
    fun startCreateMainAccount(
        endUser: EndUser,
        password: String,
        gatewayId: String,
        userLocation: UserLocation,
        applicationId: String,
        label: String,
        template: Account.AccountTemplate,
        listener: Listener
    ) {
        val account = Account(
            endUser,
            password,
            gatewayId,
            userLocation,
            applicationId,
            label,
            template.toString()
        )

        EPAccountRequest.createMainAccount(account).request({
            // The id reported comes from the submitted account, not from the response.
            listener.onSuccess(account.endUser.userId)
        }, { e, epError ->
            listener.onError(e ?: EPRequest.Error.unknownError, epError)
        })
    }

    /**
     * Used to update the end user main account password
     *
     * @param oldPassword : The current password
     * @param newPassword : The new password
     *
     * @see Listener
     */
    fun startUpdateMainAccountPassword(
        oldPassword: String,
        newPassword: String,
        listener: Listener
    ) {
        EPAccountRequest.updateMainAccountPassword(oldPassword, newPassword).request({
            // If no main user is loaded, the listener receives an empty user id.
            val userId = endUser?.userId.orEmpty()
            listener.onSuccess(userId)
        }, { e, epError ->
            listener.onError(e ?: EPRequest.Error.unknownError, epError)
        })
    }

    /**
     * Used to create a brand new secondary ePOS-1 end user account.
     *
     * @param endUser The end user that must be unique.
     * @param label The end user label.
     * @param accountTemplate The template that will be applied to the end user.
     * @param expiration The account expiration date.
     *
     * @see Listener
     */
    fun startCreateSecondaryAccount(
        endUser: EndUser,
        password: String,
        label: String,
        accountTemplate: Account.AccountTemplate,
        expiration: Long? = null,
        listener: Listener? = null,
    ) {
        // A non-null expiration creates a temporary account; null creates a permanent one.
        val account = if (expiration != null) {
            Account.createTempSecondaryAccount(endUser, password, label, accountTemplate, expiration)
        } else {
            Account.createPermanentSecondaryAccount(endUser, password, label, accountTemplate)
        }

        // The listener is not called on the HTTP response alone; it waits until an
        // EndUserAccountCreatedEvent arrives.
        EPAccountRequest.createSecondaryAccount(account).request({
            "EndUserAccountCreatedEvent".waitForEvent {
                listener?.onSuccess(account.endUser.userId)
            }
        }, { e, epError ->
            listener?.onError(e ?: EPRequest.Error.unknownError, epError)
        })
    }

    /**
     * Used to delete a secondary ePOS-1 end user account.
     *
     * @param userId The end user's user ID.
     *
     * @see Listener
     */
    fun startDeleteAccount(
        userId: String,
        listener: Listener
    ) {
        // Deletion only sends the request. The local list changes when the Deleted event is
        // received.
        subscribe(
            EPOSAgent.getEPOSRequestManagerFactory().getRequestManager().startDeleteAccount(userId),
            listener
        )
    }

    /**
     * Used to send a validation email for the given end user account.
     *
     * @param userId The end user's user ID.
     *
     * @see Listener
     */
    fun startValidationEmail(userId: String, listener: Listener) {
        subscribe(EPAccountRequest.sendAccountActivationEmail(userId), listener)
    }

    /**
     * Used to unlock an end user through a token.
     *
     * @param userId The end user's user ID.
     * @param token The token.
     *
     * @see Listener
     */
    fun startAccountUnlock(userId: String, token: String, listener: Listener) {
        EPAccountRequest.validateUserAccount(userId, token).request({
            val validationUser = JSONObject(it)
            // A missing flag reads as false and is reported as an auth failure with an empty
            // EPError, even though the request itself succeeded.
            if (validationUser.optBoolean("emailAndAccountValidated")) {
                listener.onSuccess(userId)
            } else {
                listener.onError(EPRequest.Error.authFailureError, EPError(null, null))
            }
        }, { e, epError ->
            listener.onError(e ?: EPRequest.Error.unknownError, epError)
        })
    }

    /**
     * Used to get the setup label from the gateway.
     *
     * @param callback The callback. The label or the default label to display.
     */
    fun startGetSetupLabel(defaultLabel: String, callback: ((String) -> Unit)) {
        EPAccountRequest.getSetupLabel().request({
            // A response without "result" yields an empty label. The default label is used only
            // when the request fails.
            callback(it.toSafeJSONObject().optString("result"))
        }, error = { _, _ ->
            callback(defaultLabel)
        })
    }

    /**
     * Used to update the setup label in the GW server.
     *
     * @param setupLabel The setup label.
     * @param callback The boolean result of the query.
     *
     * @see Listener
     */
    fun startUpdateSetupLabel(setupLabel: String, callback: (Boolean) -> Unit) {
        EPAccountRequest.updateSetupLabel(setupLabel).request({
            callback(true)
        }, error = { _, _ ->
            callback(false)
        })
    }

    /**
     * Used to see if the password is compatible with the given ePOS server.
     *
     * @param password The password.
     * @param callback The checked result of the query.
     *
     * @see Listener
     */
    fun startCheckPassword(userId: String, password: String, callback: (CheckPasswordResult?) -> Unit) {
        EPAccountRequest.checkPassword(userId, password).request({
            val parser = JSONPasswordParser()
            // A parse failure and a request failure both give null, so callers cannot tell them
            // apart.
            if (parser.parse(it)) {
                callback(parser.checkPasswordResult)
            } else {
                callback(null)
            }
        }, error = { _, _ ->
            callback(null)
        })
    }

    /**
     * Used to send an email with the procedure to change an end user password.
     *
     * @param email The end user's email.
     * @param userId The end user's user ID.
     *
     * @see Listener
     */
    fun resetPassword(email: String, userId: String, listener: Listener) {
        subscribe(EPAccountRequest.resetPassword(userId, email), listener)
    }

    /**
     * Used to retrieve the JWT token destined to unlock the ePOS server.
     *
     * @param onSuccess Called when the the request is a success.
     * @param onError Called when the request failed.
     */
    fun startGetJWTToken(
        onSuccess: (token: String) -> Unit,
        onError: (error: EPError) -> Unit
    ) {
        EPAccountRequest.getJWTToken().request({
            // A response without "jwt" gives an empty token to onSuccess rather than calling
            // onError.
            val jwtToken = JSONObject(it).optString("jwt")
            onSuccess(jwtToken.orEmpty())
        }, error = { _, error ->
            onError(error)
        })
    }

    /**
     * Used to update the main user.
     *
     * @param endUser The end user to update.
     * @param onSuccess Called when the the request is a success.
     * @param onError Called when the request failed.
     */
    fun startUpdateEndUser(
        endUser: EndUser,
        onSuccess: () -> Unit,
        onError: (EPError) -> Unit
    ) {
        // onSuccess runs only after an EndUserAccountUpdatedEvent arrives, not directly on the
        // response.
        EPAccountRequest.updateEndUser(endUser).request({
            "EndUserAccountUpdatedEvent".waitForEvent {
                onSuccess()
            }
        }, error = { _, epError ->
            onError(epError)
        })
    }

    /**
     * Used to subscribe to a request and it's callback (Listener)
     *
     * @param requestId The request.
     * @param listener The listener notified with the result.
     *
     * @see Listener
     */
    private fun subscribe(
        requestId: Int,
        listener: Listener
    ) {
        // Missing errors are mapped to unknownError, so the listener always gets a non-null error.
        requestId.request({
            listener.onSuccess(it)
        }, { e, epError ->
            listener.onError(e ?: EPRequest.Error.unknownError, epError)
        })
    }

    private fun notifySecondaryAccountCreated(userId: String) {
        // Iterating over a snapshot lets a listener unregister itself during the callback without
        // a ConcurrentModificationException.
        secondaryListeners.toList().forEach { listener ->
            listener.onSecondaryAccountCreated(userId)
        }
    }

    private fun notifySecondaryAccountUpdated(userId: String) {
        secondaryListeners.toList().forEach { listener ->
            listener.onSecondaryAccountUpdated(userId)
        }
    }

    private fun notifySecondaryAccountDeleted(userId: String) {
        secondaryListeners.toList().forEach { listener ->
            listener.onSecondaryAccountDeleted(userId)
        }
    }

    private fun notifyMainAccountUpdated() {
        mainUpdateListeners.toList().forEach { listener ->
            listener.onMainAccountUpdated()
        }
    }

    private fun retrieveSecondaryAccount(userId: String) {
        EPAccountRequest.getSecondaryUser(userId).request({
            val parsedUser = EndUser(JSONObject(it))

            // Accounts are matched by userId, so the list never holds two entries for one user. A
            // new id is appended and reported as created; an existing one is replaced in place and
            // reported as updated.
            val index = _secondaryAccounts.indexOfFirst { it.userId == parsedUser.userId }
            if (index == -1) {
                _secondaryAccounts.add(parsedUser)
                notifySecondaryAccountCreated(parsedUser.userId)
            } else {
                _secondaryAccounts[index] = parsedUser
                notifySecondaryAccountUpdated(parsedUser.userId)
            }
        })
    }

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
        // Secondary listeners registered before initialize are dropped; main update listeners are
        // kept.
        secondaryListeners.clear()
    }

    /**
     * Stops event delivery and drops all cached accounts and listeners; endUser and quota are left
     * as they are.
     */
    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        _secondaryAccounts.clear()
        secondaryListeners.clear()
        mainUpdateListeners.clear()
    }

    /**
     * Events are matched by concrete type, and only the first matching branch runs. Any other
     * event type is ignored.
     */
    override fun onEventReceived(event: Event) {
        if (event is EndUserEvent.Account.Created) {
            retrieveSecondaryAccount(event.userId)
        } else if (event is EndUserEvent.Account.Updated) {
            // An Updated event for the main user is applied from the event itself without a
            // request. A known secondary user is fetched again, and an unknown user id is ignored.
            // When no main user is set, every Updated event triggers a fetch, which may add an
            // unknown user as a new secondary account.
            endUser?.let { user ->
                if (user.userId == event.userId) {
                    endUser = EndUser.copyFromEvent(event, user)
                    notifyMainAccountUpdated()
                } else if (secondaryAccounts.firstOrNull { it.userId == event.userId } != null) {
                    retrieveSecondaryAccount(event.userId)
                }
            } ?: run {
                retrieveSecondaryAccount(event.userId)
            }
        } else if(event is EndUserEvent.Account.Deleted) {
            // Listeners are notified even when no account with this id was in the list.
            _secondaryAccounts.removeAll { it.userId == event.userId }
            notifySecondaryAccountDeleted(event.userId)
        } else if (event is MainAccountUpdatedEvent) {
            notifyMainAccountUpdated()
        }
    }

    /**
     * Only individual events are handled; whole polls are ignored.
     */
    override fun onEventReceived(eventPoll: EventPoll) {
    }

    /**
     * @class Listener
     * Listener used when dealing with account requests.
     */
    interface Listener {
        /**
         * content is a user id for account calls, or the raw response body for requests sent
         * through subscribe.
         */
        fun onSuccess(content: String)
        fun onError(error: EPRequest.Error, epError: EPError)
    }

    interface OnSecondaryAccountListener {
        fun onSecondaryAccountCreated(userId: String)
        fun onSecondaryAccountUpdated(userId: String)
        fun onSecondaryAccountDeleted(userId: String)
    }

    interface OnMainAccountUpdateListener {
        fun onMainAccountUpdated()
    }

}
