/*
 * Exercises the lobby against the test server: listing and boss filtering, the wait-then-join
 * path, network alerts on refused or failed requests, and the status banner with its polling
 * timer. Timer threads are counted by name to see when countdowns and polls start and stop.
 */
package net.elmezo.pokemon.lobby

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import net.elmezo.pokemon.R
import net.elmezo.pokemon.StandInTest
import net.elmezo.pokemon.lobby.filter.FilterBossesActivity
import net.elmezo.pokemon.lobby.status.LobbyStatusFragment
import net.elmezo.pokemon.lobby.status.StatusActivity
import net.elmezo.pokemon.models.API
import net.elmezo.pokemon.models.Boss
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.models.Room
import net.elmezo.pokemon.models.User
import net.elmezo.pokemon.postEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LobbyTest : StandInTest() {
    lateinit var lobby: LobbyActivity
    val list get() = lobby.findViewById<ListView>(R.id.listView)
    /**
     * Empty while the list has no adapter, so polling before the first fetch gives an empty list
     * instead of throwing.
     */
    val rooms get() = (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it) as Room }
    /**
     * java.util.Timer names its threads Timer- plus a number, so set differences between two reads
     * show which timers started or ended.
     */
    val timers get() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.toSet()

    @Before
    fun openLobby() {
        waitFor { Boss.allBosses.isNotEmpty() }
        lobby = open(LobbyActivity::class.java)
        waitFor { rooms.isNotEmpty() }
    }

    @Test
    fun listsRoomsAndFiltersThemByBoss() {
        assertTrue(rooms.any { it.bossName == "Mewtwo" } && rooms.any { it.bossName == "Mega Venusaur" })

        lobby.findViewById<View>(R.id.filterBtn).performClick()
        shadowOf(lobby.mainLooper).idle()
        val filter = lobby.filterFragment.requireView()
        filter.findViewById<View>(R.id.bossesContainer).performClick()
        val intent = startedIntent()
        // No filter is set yet, so the picker gets an empty JSON array.
        assertEquals("[]", intent.getStringExtra("bossesJson"))

        val bosses = open(FilterBossesActivity::class.java, intent)
        val bossList = bosses.findViewById<ListView>(R.id.listView)
        bossList.performItemClick(bossList.adapter.getView(0, null, bossList), 0, 0)
        bosses.findViewById<View>(R.id.updateBtn).performClick()
        shadowOf(lobby.mainLooper).idle()
        assertTrue(bosses.isFinishing)
        // Choosing only the first boss leaves a single room, and the filter shows a single avatar.
        assertEquals(listOf("Mewtwo"), rooms.map { it.bossName })
        assertEquals(View.VISIBLE, filter.findViewById<View>(R.id.avatar1).visibility)
        assertEquals(View.INVISIBLE, filter.findViewById<View>(R.id.avatar2).visibility)

        // Posting the event straight to the bus selects every boss without going through the
        // picker.
        postEvent(Event.UpdateFilterBosses(Boss.allBosses))
        shadowOf(lobby.mainLooper).idle()
        assertEquals("+1", filter.findViewById<TextView>(R.id.plusLabel).text.toString())

        filter.findViewById<View>(R.id.backBtn).performClick()
        shadowOf(lobby.mainLooper).idle()
        assertTrue(!lobby.filterFragment.isAdded)
    }

    @Test
    fun trainerWithoutPremiumWaitsThenJoins() {
        // A room is hosted under another trainer's token so the signed-in trainer has someone
        // else's room to join; the token is switched back afterwards.
        User.shared.token = "token-misty"
        var hosted = false
        API.post("room", hashMapOf("pokemonId" to 144, "pokemonForm" to "", "tier" to 5, "team" to "blue",
            "minLevel" to 1, "requirePremium" to false)) { _, _, _ -> hosted = true }
        waitFor { hosted }
        User.shared.token = "token-ash"
        lobby.loadRooms()
        waitFor { rooms.any { it.bossName == "Articuno" } }

        val position = rooms.indexOfFirst { it.bossName == "Articuno" }
        val before = timers
        list.performItemClick(null, position, 0)
        shadowOf(lobby.mainLooper).idle()
        // Exactly one new Timer thread, the wait countdown, is expected after the tap.
        val countdown = timers - before
        assertEquals(1, countdown.size)
        // Tapping the dimmed backdrop dismisses the wait fragment, and its countdown thread must
        // then end.
        lobby.waitFragment!!.requireView().findViewById<View>(R.id.dimView).performClick()
        shadowOf(lobby.mainLooper).idle()
        assertTrue(!lobby.waitFragment!!.isAdded)
        waitFor { countdown.none { it.isAlive } }

        list.performItemClick(null, position, 0)
        shadowOf(lobby.mainLooper).idle()
        val wait = lobby.waitFragment!!.requireView()
        assertEquals(View.VISIBLE, wait.findViewById<View>(R.id.countdownLabel).visibility)
        assertEquals(View.INVISIBLE, wait.findViewById<View>(R.id.jointBtn).visibility)

        // performClick still fires on the invisible join button, so the test can join before the
        // countdown ends.
        wait.findViewById<View>(R.id.jointBtn).performClick()
        // Joining removes the wait fragment before the request is sent; the reload then marks the
        // room as joined.
        waitFor { rooms.find { it.bossName == "Articuno" }?.hasMe == true }
        assertTrue(!lobby.waitFragment!!.isAdded)
    }

    @Test
    fun refusedOrFailedJoinShowsNetworkAlert() {
        // A trainer with a different token and id, whose join the server refuses; the refusal must
        // still surface the network alert.
        User.shared = User().apply { token = "token-brock"; id = 3 }
        list.performItemClick(null, rooms.indexOfFirst { it.bossName == "Mewtwo" }, 0)
        val refused = waitForAlert()
        refused.dismiss()

        // The loopback address on port 1 is expected to refuse the connection, so the reload fails
        // and a second, separate alert appears.
        System.setProperty("api.baseUrl", "http://127.0.0.1:1/")
        lobby.loadRooms()
        assertNotSame(refused, waitForAlert())
        // Restored so that later tests reach the server again.
        System.setProperty("api.baseUrl", server.baseUrl)
    }

    @Test
    fun statusBannerShowsOnlyWhenNotNormal() {
        val banner = lobby.supportFragmentManager.findFragmentById(R.id.statusContainer) as LobbyStatusFragment
        waitFor { banner.status != null }
        assertEquals(View.INVISIBLE, banner.requireView().visibility)

        // A room limit of 1 is expected to put the server into the busy status the status screen
        // shows later; the limit is reset to 50 once the banner appears.
        server.roomLimit = 1
        banner.checkStatus()
        waitFor { banner.requireView().visibility == View.VISIBLE }
        server.roomLimit = 50
        assertEquals("${banner.status!!.online} online", banner.requireView().findViewById<TextView>(R.id.onlineLabel).text.toString())

        banner.requireView().performClick()
        val status = open(StatusActivity::class.java, startedIntent())
        assertEquals("busy", status.findViewById<TextView>(R.id.fullLabel).text.toString())
        // The status screen counts the lobby's rooms and labels the count as parties.
        assertEquals("${rooms.size} parties", status.findViewById<TextView>(R.id.roomsLabel).text.toString())
        status.findViewById<View>(R.id.faqBtn).performClick()
        assertEquals("https://www.app-host.example/faqs", startedIntent().dataString)
    }

    @Test
    fun statusPollStopsWithItsViewAndStartsAgainWithIt() {
        val before = timers
        // Replacing the banner with a blank fragment must stop exactly one timer, and popping the
        // back stack must start one again.
        lobby.supportFragmentManager.beginTransaction().replace(R.id.statusContainer, Fragment()).addToBackStack(null).commit()
        waitFor { (before - timers).size == 1 }
        lobby.supportFragmentManager.popBackStack()
        waitFor { (timers - before).size == 1 }
    }
}
