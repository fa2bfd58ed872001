/*
 * Drives EPAccountManager's start calls against the CloudServer that LoggedInCloud logs in to.
 * Each callback fills an Answer, and the test blocks on that Answer with get() or error(). State
 * the manager holds, such as secondaryAccounts, endUser or a listener flag, is polled with await
 * rather than read once, because the test waits for it after the callback. Each test relies on
 * LoggedInCloud initializing the listed managers after login and clearing them after the test.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.events.EndUserEvent
import com.drarefen.epos.extension.request
import com.drarefen.epos.models.Account
import com.drarefen.epos.models.CheckPasswordResult
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EndUser
import com.drarefen.epos.provider.account.EPAccountRequest
import com.drarefen.epos.requests.EPRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Accounts (main and secondary) through EPAccountManager against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner::class)
class EPAccountManagerTest : LoggedInCloud() {

    /**
     * A getter rather than a stored value, so each access calls getInstance() after logIn has set
     * the SDK up.
     */
    private val accounts get() = EPAccountManager.getInstance()
    /**
     * LoggedInCloud initializes only these managers after login and clears them in stop.
     */
    override val managers get() = listOf<EPOSManager>(accounts)

    /**
     * Adapts an Answer to the manager's Listener: success content becomes the result, the EPError
     * becomes the failure, and the EPRequest.Error is dropped; Answer keeps whichever arrives
     * first.
     */
    private fun Answer<String>.listener() = object : EPAccountManager.Listener {
        override fun onSuccess(content: String) { ok(content) }
        override fun onError(error: EPRequest.Error, epError: EPError) { fail(epError) }
    }

    @Test
    fun secondaryAccountIsCreatedListedAndDeleted() {
        val guest = EndUser(JSONObject().put("userId", "guest@example.com").put("email", "guest@example.com"))
        val created = Answer<String>()
        // The success content is expected to be the new account's userId, as the assertion below
        // checks.
        accounts.startCreateSecondaryAccount(guest, "Guest-pass-1", "Guest", Account.AccountTemplate.GUEST, null, created.listener())

        assertEquals("guest@example.com", created.get())
        // Polled rather than checked once, because the test waits for this list to change after
        // the create callback.
        await { accounts.secondaryAccounts.any { it.userId == "guest@example.com" } }

        val deleted = Answer<String>()
        accounts.startDeleteAccount("guest@example.com", deleted.listener())
        deleted.get()
        await { accounts.secondaryAccounts.none { it.userId == "guest@example.com" } }
    }

    @Test
    fun mainUserUpdateCompletesOnItsEventAndIsAppliedFromIt() {
        val user = Answer<String>()
        // Reads the end user straight through the request layer, so the update below starts from
        // the server's copy.
        EPAccountRequest.getEndUser().request({ user.ok(it) }, { _, e -> user.fail(e) })
        accounts.endUser = EndUser(JSONObject(user.get()))
        var mainUpdated = false
        accounts.registerMainUpdateListener(object : EPAccountManager.OnMainAccountUpdateListener {
            override fun onMainAccountUpdated() { mainUpdated = true }
        })

        val updated = Answer<Unit>()
        // Copies the current user's JSON and changes only firstName, so userId stays USER.
        val changed = accounts.endUser!!.toJson().put("firstName", "Ada")
        accounts.startUpdateEndUser(EndUser(changed), { updated.ok(Unit) }, { updated.fail(it) })

        updated.get()
        // The success callback alone is not enough: the listener must fire, an
        // EndUserEvent.Account.Updated for USER must have reached PollManager's listeners, and
        // endUser must carry the new name.
        await { mainUpdated }
        assertTrue(events.any { it is EndUserEvent.Account.Updated && it.userId == USER })
        assertEquals(USER, accounts.endUser!!.userId)
        assertEquals("Ada", accounts.endUser!!.firstName)
    }

    @Test
    fun setupLabelIsUpdatedThenRead() {
        val saved = Answer<Boolean>()
        accounts.startUpdateSetupLabel("Terrace") { saved.ok(it) }
        assertTrue(saved.get())

        val label = Answer<String>()
        // The read must return the label saved above, "Terrace", not the "default" passed in.
        accounts.startGetSetupLabel("default") { label.ok(it) }
        assertEquals("Terrace", label.get())
    }

    @Test
    fun passwordRulesAreCheckedByTheServer() {
        val weak = Answer<CheckPasswordResult?>()
        accounts.startCheckPassword(USER, PASSWORD) { weak.ok(it) }
        assertEquals(CheckPasswordResult(false, listOf("TOO_SHORT", "LETTERS_AND_DIGITS_REQUIRED", "CONTAINS_USER_ID")), weak.get())

        val strong = Answer<CheckPasswordResult?>()
        // "Garden-2024" mixes letters and digits and does not appear in USER, so isValid is
        // expected.
        accounts.startCheckPassword(USER, "Garden-2024") { strong.ok(it) }
        assertTrue(strong.get()!!.isValid)
    }

    @Test
    fun jwtValidationMailAndResetAreAnsweredButAWrongTokenDoesNotUnlock() {
        val jwt = Answer<String>()
        accounts.startGetJWTToken({ jwt.ok(it) }, { jwt.fail(it) })
        assertTrue(jwt.get().isNotEmpty())

        val mail = Answer<String>()
        accounts.startValidationEmail(USER, mail.listener())
        mail.get()
        val unlocked = Answer<String>()
        // A wrong token must reach onError, and the EPError it carries must have a null errorCode.
        accounts.startAccountUnlock(USER, "not-the-token", unlocked.listener())
        assertEquals(null, unlocked.error().errorCode)

        val reset = Answer<String>()
        // Only onSuccess is required here.
        accounts.resetPassword(USER, USER, reset.listener())
        reset.get()
    }

    @Test
    fun mainPasswordChangeNeedsTheCurrentPassword() {
        val refused = Answer<String>()
        // A wrong current password must reach onError before the correct PASSWORD is accepted
        // below.
        accounts.startUpdateMainAccountPassword("wrong", "New-pass-1", refused.listener())
        refused.error()

        val changed = Answer<String>()
        accounts.startUpdateMainAccountPassword(PASSWORD, "New-pass-1", changed.listener())
        changed.get()
    }

    @Test
    fun eventsKeepTheSecondaryListCurrent() {
        // Seeds the list directly, so the deletion event has an entry to remove without creating
        // an account on the server.
        accounts.refreshSecondaryAccountList(listOf(EndUser(JSONObject().put("userId", "old@example.com"))))
        val deleted = mutableListOf<String>()
        accounts.registerSecondaryAccountListener(object : EPAccountManager.OnSecondaryAccountListener {
            override fun onSecondaryAccountCreated(userId: String) {}
            override fun onSecondaryAccountUpdated(userId: String) {}
            override fun onSecondaryAccountDeleted(userId: String) { deleted += userId }
        })

        // Queued after the listener is registered so that its callback records the deletion; logIn
        // has already confirmed that queued events are being delivered.
        queueEvent("EndUserAccountDeletedEvent", "userId" to "old@example.com")

        await { deleted == listOf("old@example.com") }
        assertTrue(accounts.secondaryAccounts.isEmpty())
    }
}
