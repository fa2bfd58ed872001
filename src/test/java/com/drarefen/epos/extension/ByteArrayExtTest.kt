/*
 * Reads cloud error bodies into EPError, given as bytes or as a string, and turns bytes into a
 * JSON object only when they hold one.
 */
package com.drarefen.epos.extension

import com.drarefen.epos.models.EPError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ByteArrayExtTest {

    @Test
    fun errorBodyIsReadIntoAnError() {
        // Both key pairs are read: errorCode with error, and code with message.
        assertEquals(EPError("AUTHENTICATION_ERROR", "Bad credentials"),
            """{"errorCode":"AUTHENTICATION_ERROR","error":"Bad credentials"}""".toByteArray().toEPError())
        assertEquals(EPError("404", "Not found"), """{"code":"404","message":"Not found"}""".toEPError())
        // An empty object gives empty code and message.
        assertEquals(EPError("", ""), "{}".toEPError())
    }

    @Test
    fun unreadableErrorBodyGivesTheDefault() {
        val default = EPError("X", "Y")
        // Text that is not JSON gives the default passed in.
        assertEquals(default, "<html>".toByteArray().toEPError(default))
        // A JSON array is not an object, so the result is null.
        assertNull("[1]".toByteArray().toJsonObject())
        assertEquals("v", """{"k":"v"}""".toByteArray().toJsonObject()!!.getString("k"))
    }
}
