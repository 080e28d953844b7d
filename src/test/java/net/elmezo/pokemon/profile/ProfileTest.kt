/*
 * Drives the profile, premium purchase and boss-editing screens under Robolectric against the test
 * server and the billing stub. Before each test it waits until the boss list has loaded, since the
 * tests index into Boss.allBosses. It then gives the user one subscription (boss 150) before
 * opening ProfileActivity, so the profile starts out showing one boss. After each test the billing
 * store is reset to refuse payment, because one test swaps in a store that pays.
 */
package net.elmezo.pokemon.profile

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import billing.BillingStandIn
import net.elmezo.pokemon.R
import net.elmezo.pokemon.StandInTest
import net.elmezo.pokemon.models.Boss
import net.elmezo.pokemon.models.BossSubscription
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.models.User
import net.elmezo.pokemon.postEvent
import net.elmezo.pokemon.premium.PremiumActivity
import net.elmezo.pokemon.profile.subscribe.EditBossesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProfileTest : StandInTest() {
    lateinit var profile: ProfileActivity
    /**
     * Read from the live view on each access, so a wait can poll it until the label changes.
     */
    val label get() = profile.findViewById<TextView>(R.id.sectionLabel).text.toString()

    @Before
    fun openProfile() {
        waitFor { Boss.allBosses.isNotEmpty() }
        User.shared.subscriptions = listOf(BossSubscription().apply { id = 150; tier = 5 })
        profile = open(ProfileActivity::class.java)
    }

    @After
    fun unpaid() {
        // premiumIsBoughtOnlyWhenPaid replaces the store. Without this reset, later tests would
        // see purchases succeed.
        BillingStandIn.store = { false }
    }

    @Test
    fun showsSubscribedBossesLockedWithoutPremium() {
        // With one subscription the label uses the singular "boss".
        assertEquals("Subscribed to 1 boss", label)
        assertEquals(1, profile.findViewById<ListView>(R.id.listView).adapter.count)
        // Without premium, editing is disabled and the lock view leads to PremiumActivity.
        assertFalse(profile.findViewById<View>(R.id.editBtn).isEnabled)
        profile.findViewById<View>(R.id.lockView).performClick()
        assertEquals(PremiumActivity::class.java.name, startedIntent().component!!.className)
    }

    // The list leaves on the back stack, an update is posted from a network thread, and it returns.
    @Test
    fun subscribedBossesReturnFromBackStackUpdated() {
        val fragments = profile.supportFragmentManager
        // Swapping in an empty fragment puts the subscription list on the back stack, where it no
        // longer shows while the update arrives.
        fragments.beginTransaction().replace(R.id.container, Fragment()).addToBackStack(null).commit()
        shadowOf(profile.mainLooper).idle()
        // Joining the thread ensures the event has been posted before the list is popped back. The
        // event carries the first two bosses.
        Thread { postEvent(Event.UpdateSubscribedBosses(Boss.allBosses.take(2))) }.apply { start(); join() }
        fragments.popBackStack()
        shadowOf(profile.mainLooper).idle()
        // The label reflects the update that arrived while the list was off screen.
        assertEquals("Subscribed to 2 bosses", label)
    }

    @Test
    fun premiumIsBoughtOnlyWhenPaid() {
        // The default store refuses payment, so the first purchase shows the failure message and
        // leaves the user non-premium.
        var premium = open(PremiumActivity::class.java)
        premium.findViewById<View>(R.id.buyBtn).performClick()
        assertEquals("The purchase was not completed.", premium.findViewById<TextView>(R.id.messageLabel).text.toString())
        assertFalse(User.shared.isPremium)

        // The store pays only for the monthly subscription id, so this passes only if the buy
        // button requests that product.
        BillingStandIn.store = { it == BillingStandIn.MONTHLY_SUBSCRIPTION }
        premium = open(PremiumActivity::class.java)
        premium.findViewById<View>(R.id.buyBtn).performClick()
        // Runs the callbacks queued on the main thread by the purchase.
        shadowOf(profile.mainLooper).idle()
        assertTrue(premium.isFinishing)
        // Reloading from preferences proves that premium was saved, not just set in memory.
        User.loadFromDisk(app.getSharedPreferences("pokemon", 0))
        assertTrue(User.shared.isPremium)
        // The profile opened in setup enables editing without being reopened.
        assertTrue(profile.findViewById<View>(R.id.editBtn).isEnabled)
    }

    @Test
    fun editingSubscriptionsPostsThemAndUpdatesProfile() {
        val edit = open(EditBossesActivity::class.java)
        val list = edit.findViewById<ListView>(R.id.listView)
        val raichu = Boss.allBosses.indexOfFirst { it.name == "Raichu" }
        // Clicking Raichu's row adds it to the existing subscription to boss 150.
        list.performItemClick(list.adapter.getView(raichu, null, list), raichu, 0)
        edit.findViewById<View>(R.id.updateBtn).performClick()
        // The update goes over the network, so the test polls until the screen closes and the
        // profile label shows two bosses.
        waitFor { edit.isFinishing && label == "Subscribed to 2 bosses" }

        // The server received the list in order, so Raichu is expected to have id 26. The saved
        // user holds the same list.
        assertEquals(listOf(150, 26), server.subscriptionsOf("token-ash")!!.map { it.asJsonObject["id"].asInt })
        User.loadFromDisk(app.getSharedPreferences("pokemon", 0))
        assertEquals(listOf(150, 26), User.shared.subscriptions.map { it.id })
    }

    @Test
    fun editingKeepsScreenWhenNetworkFails() {
        // Port 1 on the loopback address refuses the connection, so the subscribe request fails.
        System.setProperty("api.baseUrl", "http://127.0.0.1:1/")
        val edit = open(EditBossesActivity::class.java)
        edit.findViewById<View>(R.id.updateBtn).performClick()
        waitForAlert()
        // The address is restored before asserting, so a failed assertion cannot leave later tests
        // pointed at the dead address.
        System.setProperty("api.baseUrl", server.baseUrl)
        assertFalse(edit.isFinishing)
        // A failed update leaves both the screen and the saved subscriptions unchanged.
        assertEquals(listOf(150), User.shared.subscriptions.map { it.id })
    }
}
