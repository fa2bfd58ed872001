/*
 * Tests the music path from media store to player. FakeMediaStore answers the song query under
 * MediaStore's authority, ShadowMediaPlayer is told each song URI lasts 2000 ms, and syncSongs
 * loads the songs into the music manager singleton. Some tests call the manager directly; others
 * log in as HouseTest does and open the second home tab, driving the player view by taps and by
 * advancing the main looper. The provider's static selections and hold are reset before each test,
 * and the shared player is released after, since both outlive a single test.
 */
package com.lorvivik.connexoon_terrace

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.manager.LocalPreferenceManager
import com.lorvivik.connexoon_terrace.fragments.MusicListFragment
import com.lorvivik.connexoon_terrace.manager.ConnexoonMusicManager
import com.lorvivik.connexoon_terrace.model.CSong
import com.lorvivik.connexoon_terrace.model.ConnexoonAudioPlayer
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.cloud.CloudServer

/**
 * The phone's own music, read from the media store (a test provider holding three songs) and
 * played on MediaPlayer (Robolectric's shadow, each song two seconds long).
 */
@RunWith(RobolectricTestRunner::class)
class MusicTest {

    private val app = AppDriver()
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Singleton, so its songs and position carry over between calls within a test.
     */
    private val music get() = ConnexoonMusicManager.getInstance()
    private var server: CloudServer? = null

    @Before
    fun songs() {
        // The provider's statics survive between tests, so they are cleared before each one.
        FakeMediaStore.selections.clear()
        FakeMediaStore.hold = null
        // Registering under MediaStore.AUTHORITY routes the app's media-store queries to this
        // provider.
        Robolectric.buildContentProvider(FakeMediaStore::class.java).create(MediaStore.AUTHORITY)
        // Ids 1 to 3 match the provider's rows; each source gets a 2000 ms duration on the shadow
        // player.
        for (id in 1L..3L) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, song(id)), ShadowMediaPlayer.MediaInfo(2000, 0))
        }
    }

    @After
    fun stop() {
        // Releases the singleton player so the next test starts without one from this test.
        ConnexoonAudioPlayer.getInstance().release()
        server?.stop()
    }

    /**
     * The same URI form the manager keeps in allSongs.
     */
    private fun song(id: Long): Uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)

    private fun text(id: Int) = app.screen.findViewById<TextView>(id).text.toString()

    private fun view(id: Int): View = app.screen.findViewById(id)

    /**
     * False while no player exists yet.
     */
    private fun playing() = ConnexoonAudioPlayer.getInstance().mediaPlayer?.isPlaying == true

    /**
     * Advancing the main looper moves playback time on the shadow player.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Logs in through the splash, which reads the songs, and opens the house on its music tab. */
    private fun musicTab() {
        server = CloudServer.start(0)
        LocalPreferenceManager.getInstance().selectedServer = server!!.url()
        LocalPreferenceManager.getInstance().setCommercialShown()
        LocalPreferenceManager.getInstance().setLogin(HouseTest.LOGIN, HouseTest.PASSWORD)
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        app.launch()
        // The house intent is held back until the wait confirms the songs are loaded.
        val house = app.nextIntent()!!
        assertTrue(app.waitFor { music.allSongs.size == 3 && music.presentPlayingPosition == 0 })
        app.open(house)
        app.waitFor(1) { false }
        (view(R.id.home_menu) as LinearLayout).getChildAt(1).performClick()
        // The tab at index 1 is clicked next to show the player.
        app.waitFor(1) { false }
    }

    /**
     * Null when content_frame holds any other fragment.
     */
    private fun listScreen(): MusicListFragment? =
        (app.screen as FragmentActivity).supportFragmentManager.findFragmentById(R.id.content_frame) as? MusicListFragment

    @Test
    fun `the sync reads the media store's music and makes the first song current`() {
        ConnexoonT.syncSongs()
        assertTrue(app.waitFor(5) { music.allSongs.size == 3 })
        // Exactly one query runs, and it asks for music only.
        assertEquals(listOf("${MediaStore.Audio.Media.IS_MUSIC} = 1"), FakeMediaStore.selections)
        assertEquals(listOf("Song A", "Song B", "Song C"), music.allCSongs.map { it.title })
        assertEquals(listOf("Ann", "Bob", "Cy"), music.allCSongs.map { it.artist })
        assertEquals(listOf(song(1), song(2), song(3)), music.allSongs)
        assertEquals(0, music.presentPlayingPosition)
    }

    @Test
    fun `a scan shows its songs only once it has read them all`() {
        // Starts from an empty manager so songs left from an earlier sync cannot satisfy the
        // checks.
        music.clear()
        val hold = FakeMediaStore.Hold().also { FakeMediaStore.hold = it }
        ConnexoonT.syncSongs()
        // The reader is now paused after its first row on another thread; both lists still read 0,
        // so partial results are not published.
        assertTrue(hold.reached.await(5, TimeUnit.SECONDS))
        assertEquals(0, music.allSongs.size)
        assertEquals(0, music.allCSongs.size)
        hold.released.countDown()
        assertTrue(app.waitFor(5) { music.allSongs.size == 3 })
        assertEquals(listOf("Song A", "Song B", "Song C"), music.allCSongs.map { it.title })
    }

    @Test
    fun `the music tab shows the song and plays, pauses, seeks and moves without wrapping`() {
        musicTab()
        assertEquals("Song A", text(R.id.trackTitle))
        assertEquals("Ann", text(R.id.trackSubTitle))
        // The first song has no previous, so PRV is disabled.
        assertFalse(view(R.id.btnPRV).isEnabled)

        app.tap(R.id.btnPlay)
        assertTrue(playing())
        assertEquals(View.VISIBLE, view(R.id.btnPlayPause).visibility)
        assertEquals(View.GONE, view(R.id.btnPlay).visibility)
        app.tap(R.id.btnPlayPause)
        assertFalse(playing())

        val seek = view(R.id.seek) as SeekBar
        assertEquals(2000, seek.max)
        // Reported as a user drag to 1000 ms: the current time label reads 0:01 and the player
        // seeks there.
        shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, 1000, true)
        assertEquals("0:01", text(R.id.timeCurrent))
        assertTrue(app.waitFor(1) { ConnexoonAudioPlayer.getInstance().mediaPlayer.currentPosition == 1000 })
        assertEquals("0:02", text(R.id.timeTotal))

        // Two nexts from A reach C, the last song; NXT is then disabled instead of wrapping to A.
        app.tap(R.id.btnNXT)
        app.tap(R.id.btnNXT)
        assertEquals("Song C", text(R.id.trackTitle))
        assertTrue(playing())
        assertFalse(view(R.id.btnNXT).isEnabled)
        app.tap(R.id.btnPRV)
        assertEquals("Song B", text(R.id.trackTitle))
        assertTrue(view(R.id.btnNXT).isEnabled)
    }

    @Test
    fun `the song list opens from the list icon or the edit button, and a tap plays that song`() {
        musicTab()
        app.tap(R.id.btn_home_edit)
        app.waitFor(1) { false }
        assertTrue(listScreen() != null)
        // The side menu is disabled while the list shows.
        assertFalse(view(R.id.btn_menu).isEnabled)
        app.tap(R.id.imgbtn_back)
        app.waitFor(1) { false }
        assertNull(listScreen())
        assertTrue(view(R.id.btn_menu).isEnabled)

        (view(R.id.home_menu) as LinearLayout).getChildAt(1).performClick()
        app.waitFor(1) { false }
        app.tap(R.id.image_sensor)
        app.waitFor(1) { false }
        val list = view(R.id.playList) as ListView
        assertEquals(3, list.adapter.count)
        assertEquals("Song B", (list.adapter.getItem(1) as CSong).title)
        // Clicks the third row, position 2.
        list.performItemClick(list.adapter.getView(2, null, list), 2, 2)
        app.waitFor(1) { false }
        assertTrue(playing())
        assertEquals(2, music.presentPlayingPosition)
        assertEquals("Song C", text(R.id.trackTitle))
        assertEquals(View.GONE, view(R.id.imgb_albumart).visibility)
    }

    @Test
    fun `at the end of a song the next one plays and the list follows`() {
        musicTab()
        app.tap(R.id.image_sensor)
        app.waitFor(1) { false }
        app.tap(R.id.btnPlay)
        // 2500 ms runs past the 2000 ms song, so its completion starts the next one.
        idle(2500)
        assertEquals(1, music.presentPlayingPosition)
        assertTrue(playing())
        assertEquals("Song B", text(R.id.trackTitle))
        val list = view(R.id.playList) as ListView
        assertTrue(list.adapter.getView(1, null, list).isSelected)
        // Two more spans end B and then C; after the last song playback stops at position 2
        // instead of wrapping.
        idle(2500)
        idle(2500)
        assertEquals(2, music.presentPlayingPosition)
        assertFalse(playing())
    }

    @Test
    fun `after a clear the current song is no longer read from the list`() {
        ConnexoonT.syncSongs()
        assertTrue(app.waitFor(5) { music.allSongs.size == 3 })
        music.clear()
        // clear resets the position to -1 as well as emptying the lists.
        assertEquals(-1, music.presentPlayingPosition)
        val told = mutableListOf<CSong>()
        music.registerListener(object : ConnexoonMusicManager.ConnexoonMusicManagerListener {
            override fun onAutoNext(cSong: CSong) {}
            override fun nowPlaying(cSong: CSong, uri: Uri) {
                told += cSong
            }
        })
        // Neither call tells the listener: with no current song nothing is read from the list,
        // even when a URI is given.
        music.playMedia()
        music.playMedia(song(2))
        assertEquals(emptyList<CSong>(), told)
        // Unregisters so the singleton keeps no listener into later tests.
        music.registerListener(null)
    }
}

/** The phone's media store, with three songs. */
class FakeMediaStore : ContentProvider() {

    override fun onCreate() = true

    /**
     * Records each selection so tests can check the filter; returns the same three rows whatever
     * is asked.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        selections += selection
        return object : MatrixCursor(arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION)) {
            override fun onMove(oldPosition: Int, newPosition: Int): Boolean {
                // Moving onto the second row trips the hold: it signals reached, then blocks up to
                // 5 seconds until released.
                if (newPosition == 1) hold?.run { reached.countDown(); released.await(5, TimeUnit.SECONDS) }
                return super.onMove(oldPosition, newPosition)
            }
        }.apply {
            // Columns are id, title, artist, album and duration in ms; the ids match the song()
            // URIs.
            addRow(arrayOf<Any>(1L, "Song A", "Ann", "Alpha", 2000))
            addRow(arrayOf<Any>(2L, "Song B", "Bob", "Beta", 2000))
            addRow(arrayOf<Any>(3L, "Song C", "Cy", "Gamma", 2000))
        }
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    /** Stops a reader of the store after its first row, until released. */
    class Hold {
        /**
         * Counted down by the provider when a reader gets past its first row.
         */
        val reached = CountDownLatch(1)
        /**
         * Counted down by the test to let the paused reader go on.
         */
        val released = CountDownLatch(1)
    }

    companion object {
        /**
         * Static so the test can read what the provider instance was asked.
         */
        val selections = mutableListOf<String?>()
        /**
         * Volatile because the test sets it while the query runs on another thread.
         */
        @Volatile
        var hold: Hold? = null
    }
}
