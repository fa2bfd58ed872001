/*
 * Exercises the request facades with EPOSAgent.isOffLine set, and checks that calendar rules,
 * action groups and places change in the local managers. Setup switches offline and empties both
 * calendar rule stores, and teardown switches back online, because these managers are shared
 * singletons. Changes from create, update and calendar delete calls land asynchronously, so the
 * tests poll with await until the expected state appears. Listeners are registered inside
 * try/finally so they never leak into later tests.
 */
package com.drarefen.epos.provider

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.manager.ActionGroupManager
import com.drarefen.epos.manager.CalendarRuleManager
import com.drarefen.epos.manager.EPActionGroupManager
import com.drarefen.epos.manager.EPCalendarRuleManager
import com.drarefen.epos.manager.EPPlacesManager
import com.drarefen.epos.manager.PlaceManager
import com.drarefen.epos.models.ActionGroup
import com.drarefen.epos.models.CalendarRule
import com.drarefen.epos.models.CalendarRuleDaily
import com.drarefen.epos.models.CalendarRuleWeekly
import com.drarefen.epos.models.Place
import com.drarefen.epos.provider.calendar.EPCalendarRequest
import com.drarefen.epos.provider.place.EPPlaceRequest
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Offline mode: the request facades send nothing and the managers change as the server would have made
 * them change, 3 s later.
 */
@RunWith(RobolectricTestRunner::class)
class OfflineModeTest {

    @Before
    fun goOffline() {
        EPOSAgent.isOffLine = true
        // Both rule stores are global, so clearing them keeps rules left by an earlier test out of
        // the counts below.
        EPCalendarRuleManager.setRules(emptyList())
        CalendarRuleManager.getInstance().clear()
    }

    @After
    fun goOnline() {
        EPOSAgent.isOffLine = false
    }

    /**
     * Polls every 20 ms and fails after 8 s, which leaves room over the delay in which the
     * managers change.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("not within 8 s")
            Thread.sleep(20)
        }
    }

    @Test
    fun calendarRulesAreCreatedUpdatedAndDeletedLocally() {
        val created = CopyOnWriteArrayList<CalendarRule>()
        val deleted = CopyOnWriteArrayList<String>()
        val listener = object : EPCalendarRuleManager.Listener {
            override fun onCalendarRuleCreated(rule: CalendarRule) { created += rule }
            override fun onCalendarRuleDeleted(rule: CalendarRule) { deleted += rule.oid }
        }
        EPCalendarRuleManager.registerListener(listener)
        try {
            val weekly = CalendarRuleWeekly()
            val daily = CalendarRuleDaily()
            // createRules returns 0 and nothing is stored yet. Both rules appear only once the
            // listener has been called twice, and the weekly rule can then also be found in
            // CalendarRuleManager by its oid.
            assertEquals(0, EPCalendarRequest.createRules(listOf(weekly, daily)))
            assertTrue(EPCalendarRuleManager.rules.isEmpty())
            await { created.size == 2 }
            assertEquals(2, EPCalendarRuleManager.rules.size)
            assertEquals(listOf(weekly.oid), CalendarRuleManager.getInstance().getAllCalendarRuleWeekly().map { it.oid })
            assertEquals(1, CalendarRuleManager.getInstance().getAllCalendarRuleDaily()!!.size)

            // The changed rule is rebuilt from the weekly rule's JSON with period set to 3. After
            // the update the count is still 2, so an update replaces the stored rule rather than
            // adding one.
            val changed = (CalendarRule.createFromJson(weekly.toJson()) as CalendarRuleWeekly).apply { period = 3 }
            EPCalendarRequest.updateRule(changed)
            await { (EPCalendarRuleManager.getCalendarRuleByOID(weekly.oid) as CalendarRuleWeekly?)?.period == 3 }
            assertEquals(2, EPCalendarRuleManager.rules.size)

            // Each delete fires onCalendarRuleDeleted once with the rule's oid, in call order, as
            // the list comparisons require.
            EPCalendarRequest.deleteRule(weekly.oid)
            await { deleted == listOf(weekly.oid) }
            assertEquals(1, EPCalendarRuleManager.rules.size)
            assertTrue(CalendarRuleManager.getInstance().getAllCalendarRuleWeekly().isEmpty())

            EPCalendarRequest.deleteRule(daily.oid)
            await { deleted == listOf(weekly.oid, daily.oid) }
            assertTrue(CalendarRuleManager.getInstance().getAllCalendarRuleDaily()!!.isEmpty())
        } finally {
            EPCalendarRuleManager.unregisterListener(listener)
        }
    }

    @Test
    fun actionGroupCreatedOfflineJoinsTheOthers() {
        // One group is seeded into both the list and the id map, so that getActionGroupById
        // already finds it before the offline create.
        val evening = ActionGroup(JSONObject().put("oid", "a1").put("label", "Evening"))
        val groups = ActionGroupManager.getInstance()
        groups.actionGroups = mutableListOf(evening)
        groups.setActionGroupsByIdMap(linkedMapOf("a1" to evening))

        // Offline, createActionGroup returns -1, and the new group joins the list later with an
        // oid that getActionGroupById can find.
        assertEquals(-1, groups.createActionGroup(ActionGroup.Builder().name("Morning").build()))
        await { groups.actionGroups.size == 2 }

        val morning = groups.actionGroups.single { it.actionGroupName == "Morning" }
        assertNotNull(groups.getActionGroupById("a1"))
        assertNotNull(groups.getActionGroupById(morning.actionGroupOID))

        // After an update, a new group is added once to each manager.
        EPActionGroupManager.actionGroups = groups.actionGroups.toList()
        // The rename keeps the count unchanged. So once Night is created, both managers hold
        // exactly three groups, with no group added twice.
        groups.updateActionGroup(ActionGroup.Builder(evening).name("Late evening").build())
        await { EPActionGroupManager.actionGroups.any { it.actionGroupName == "Late evening" } }
        groups.createActionGroup(ActionGroup.Builder().name("Night").build())
        await { EPActionGroupManager.actionGroups.any { it.actionGroupName == "Night" } }
        assertEquals(listOf(3, 3), listOf(groups.actionGroups.size, EPActionGroupManager.actionGroups.size))
    }

    @Test
    fun placeIsRenamedAtOnceAndDeletedLater() {
        // A root place holding one room. The renamed copy below changes its label, name and type
        // together.
        val room = JSONObject().put("oid", "p1").put("label", "Terrace").put("type", 1)
        PlaceManager.getInstance().setRootPlace(Place(JSONObject().put("oid", "root").put("subPlaces", JSONArray().put(room))))
        val namesSeen = CopyOnWriteArrayList<String>()
        val listener = object : PlaceManager.Listener {
            override fun onPlaceUpdated(oid: String) { namesSeen += PlaceManager.getInstance().getPlaceById(oid)!!.placeName }
        }
        PlaceManager.getInstance().registerListener(listener)
        try {
            val renamed = Place(JSONObject(room.toString()).put("label", "Garden label").put("name", "Garden").put("type", 2))
            // updatePlace returns 0 and its effects are already in place when the call returns.
            // The listener has seen the new name, PlaceManager holds the new type and
            // EPPlacesManager holds the new label.
            assertEquals(0, EPPlaceRequest.updatePlace(renamed))
            assertEquals(listOf("Garden"), namesSeen)
            assertEquals("Garden label", EPPlacesManager.getInstance().getPlaceByOID("p1")!!.label)
            assertEquals(2, PlaceManager.getInstance().getPlaceById("p1")!!.placeType)

            // Unlike a rename, deletion is delayed: the place is still there right after the call
            // and disappears from both managers only later.
            EPPlaceRequest.deletePlace("p1")
            assertNotNull(PlaceManager.getInstance().getPlaceById("p1"))
            await { PlaceManager.getInstance().getPlaceById("p1") == null }
            assertNull(EPPlacesManager.getInstance().getPlaceByOID("p1"))
        } finally {
            PlaceManager.getInstance().unregisterListener(listener)
        }
    }
}
