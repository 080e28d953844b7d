/*
 * Drives hosting end to end: a room hosted through HostActivity must show up in the lobby. The
 * level and premium choices must stay locked until the trainer is premium, and be saved once
 * chosen.
 */
package net.elmezo.pokemon.host

import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.SeekBar
import android.widget.Switch
import net.elmezo.pokemon.R
import net.elmezo.pokemon.StandInTest
import net.elmezo.pokemon.boss.BossActivity
import net.elmezo.pokemon.lobby.LobbyActivity
import net.elmezo.pokemon.models.Boss
import net.elmezo.pokemon.models.Room
import net.elmezo.pokemon.models.User
import net.elmezo.pokemon.premium.PremiumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HostTest : StandInTest() {
    /**
     * Hosting needs the boss list that App loads at start-up.
     */
    @Before
    fun loadBosses() = waitFor { Boss.allBosses.isNotEmpty() }

    @Test
    fun hostingPostsRoomThatLobbyLists() {
        val host = open(HostActivity::class.java)
        host.findViewById<View>(R.id.hostBtn).performClick()
        shadowOf(host.mainLooper).idle()
        // No boss is chosen yet, so host() returns early and the screen stays open.
        assertFalse(host.isFinishing)

        host.findViewById<View>(R.id.bossBtn).performClick()
        val bosses = open(BossActivity::class.java, startedIntent())
        val list = bosses.findViewById<ListView>(R.id.listView)
        // The index into Boss.allBosses is also the list position, since BossActivity shows that
        // list unchanged.
        list.performItemClick(null, Boss.allBosses.indexOfFirst { it.name == "Raichu" }, 0)
        shadowOf(host.mainLooper).idle()
        assertTrue(bosses.isFinishing)
        assertEquals("Raichu", host.findViewById<Button>(R.id.bossBtn).text.toString())

        host.findViewById<View>(R.id.redBtn).performClick()
        host.findViewById<View>(R.id.hostBtn).performClick()
        // The POST answer arrives off the main thread, so the test polls until finish has been
        // called.
        waitFor { host.isFinishing }

        val lobby = open(LobbyActivity::class.java)
        val rooms = lobby.findViewById<ListView>(R.id.listView)
        waitFor { (0 until (rooms.adapter?.count ?: 0)).any { (rooms.adapter.getItem(it) as Room).bossName == "Raichu" } }
        val room = (0 until rooms.adapter.count).map { rooms.adapter.getItem(it) as Room }.first { it.bossName == "Raichu" }
        // The red choice maps to this team name, and the host id is the id signIn gave the
        // signed-in trainer.
        assertEquals("Valor", room.teamName)
        assertEquals(1, room.host.id)
    }

    @Test
    fun levelAndPremiumChoicesAreLockedUntilPremiumThenSaved() {
        var host = open(HostActivity::class.java)
        // Without premium a lock covers the level slider, and tapping the lock opens
        // PremiumActivity.
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.lockView).visibility)
        assertFalse(host.findViewById<SeekBar>(R.id.slider).isEnabled)
        host.findViewById<View>(R.id.lockView).performClick()
        assertEquals(PremiumActivity::class.java.name, startedIntent().component!!.className)

        User.shared.premium = 1
        host = open(HostActivity::class.java)
        assertTrue(host.findViewById<SeekBar>(R.id.slider).isEnabled)
        // Moving the slider and the switch fires the delegate callbacks, which save the defaults
        // at once; progress 25 becomes minimum level 25.
        host.findViewById<SeekBar>(R.id.slider).progress = 25
        host.findViewById<Switch>(R.id.premiumSwitch).isChecked = true
        assertEquals(25, Room.defaultMinLevel())
        assertTrue(Room.defaultRequirePremium())
        assertEquals(25, host.minLevel)
    }
}
