/*
 * Checks that JSONInteractiveNotificationParser gathers notification objects across several parse
 * calls and skips array items that are not objects. It also checks that an error answer returns
 * false and adds nothing.
 */
package com.drarefen.epos.parsers

import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JSONInteractiveNotificationParserTest {

    private fun String.stream() = ByteArrayInputStream(toByteArray())

    @Test
    fun objectsAreAppendedUntilTheHandlerIsCleared() {
        val parser = JSONInteractiveNotificationParser()
        // The number 3 in the array is skipped, so two notifications are kept. The next parse
        // appends to them rather than replacing them, giving three until clearHandler empties the
        // list.
        assertTrue(parser.parse("""[{"oid":"n1"},3,{"oid":"n2"}]""".stream()))
        assertEquals(2, parser.getNotifications().size)
        assertTrue(parser.parse("""[{"oid":"n3"}]""".stream()))
        assertEquals(3, parser.getNotifications().size)

        parser.clearHandler()
        assertTrue(parser.getNotifications().isEmpty())
    }

    @Test
    fun anErrorAnswerIsNotParsedAndAddsNothing() {
        val parser = JSONInteractiveNotificationParser()
        assertFalse(parser.parse("""{"errorCode":"RESOURCE_ACCESS_DENIED","error":"Not authenticated"}""".stream()))
        assertTrue(parser.getNotifications().isEmpty())
    }
}
