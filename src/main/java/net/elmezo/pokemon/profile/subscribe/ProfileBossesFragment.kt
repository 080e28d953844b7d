/*
 * Shows the bosses the user is subscribed to, along with a count label and a button to edit them.
 * The screen is dimmed and locked behind a premium prompt while the user is not premium. The list
 * first comes from the stored subscriptions. After that, an UpdateSubscribedBosses event can
 * replace it, which is posted when the editor saves. Every change goes through updateUI, which
 * resets the label, rebuilds the adapter and reapplies the lock state.
 */
package net.elmezo.pokemon.profile.subscribe

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import net.elmezo.pokemon.R
import net.elmezo.pokemon.models.Boss
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.models.User
import net.elmezo.pokemon.premium.PremiumActivity
import net.elmezo.pokemon.runOnUiThread

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ProfileBossesFragment: Fragment(R.layout.fragment_profile_bosses) {

    val user = User.shared
    private var bosses = listOf<Boss>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Draws once with the still-empty list; lookupBosses then fills the list and draws again.
        updateUI()
        attachListeners()
        lookupBosses()
        // Registration comes after lookupBosses. Because the handlers are sticky subscribers,
        // EventBus delivers the latest sticky event of each type during register, and that can
        // overwrite the list just looked up.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the lock state and the list when the fragment comes back, for example after
        // returning from the editor or the premium screen.
        updateUI()
    }

    override fun onDestroyView() {
        // Unregistered with the view, so no event reaches it without a view and onViewCreated can
        // register again.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    fun lookupBosses() {

        // first matching boss for each subscription
        bosses = user.subscriptions
                .mapNotNull { subscribed ->
                    Boss.allBosses
                            .firstOrNull {
                                subscribed.id == it.id && subscribed.form == it.form && subscribed.tier == it.tier
                            }
                }
                .toMutableList()

        updateUI()
    }

    fun attachListeners() {
        requireView().findViewById<Button>(R.id.editBtn).setOnClickListener { showEditBosses() }
        requireView().findViewById<View>(R.id.lockView).setOnClickListener { showPremium() }
    }

    @Subscribe(sticky = true)
    fun handleEvent(event: Event.UpdateSubscribedBosses) {
        // Takes the event's list as is, with no new lookup. EditBossesFragment posts its own
        // selectedBosses here.
        bosses = event.bosses
        updateUI()
    }

    @Subscribe(sticky = true)
    fun handleEvent(event: Event.PurchasedMonthlySubscription) = this.runOnUiThread {
        setLocked(!User.shared.isPremium)
    }

    /**
     * Each call replaces the adapter instead of notifying the old one, so the adapter always
     * reflects the current bosses list.
     */
    fun updateUI() = this.runOnUiThread {

        // The count picks the label: 3 bosses uses the numbered string formatted with 3, 1 uses
        // the single-boss string, and 0 uses the empty message.
        if (bosses.size > 1) {
            requireView().findViewById<TextView>(R.id.sectionLabel).text = String.format(getString(R.string.subscribe_to_number_bosses), bosses.size)
        }
        else if (bosses.size == 1) {
            requireView().findViewById<TextView>(R.id.sectionLabel).text = getString(R.string.subscribe_to_one_boss)
        }
        else if (bosses.size == 0) {
            requireView().findViewById<TextView>(R.id.sectionLabel).text = getString(R.string.you_havent_subscribed_to_any_boss)
        }

        requireView().findViewById<ListView>(R.id.listView).adapter = SubscribedBossAdapter(requireContext(), R.layout.item_subscribed_boss, bosses)

        setLocked(!User.shared.isPremium)
    }

    /**
     * Locked dims mainView to half opacity, shows lockView (whose click opens the premium screen)
     * and disables the edit button.
     */
    fun setLocked(locked: Boolean) {
        if (locked) {
            requireView().findViewById<View>(R.id.lockView).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.mainView).alpha = 0.5f
            requireView().findViewById<Button>(R.id.editBtn).isEnabled = false
        }
        else {
            requireView().findViewById<View>(R.id.lockView).visibility = View.INVISIBLE
            // Besides hiding lockView, this replaces its layout params with a new zero-size
            // ConstraintLayout.LayoutParams, which drops any constraints it had in the layout.
            requireView().findViewById<View>(R.id.lockView).layoutParams = ConstraintLayout.LayoutParams(0, 0)
            requireView().findViewById<ConstraintLayout>(R.id.mainView).alpha = 1.0f
            requireView().findViewById<Button>(R.id.editBtn).isEnabled = true
        }
    }

    fun showEditBosses() {
        startActivity(Intent(this.activity, EditBossesActivity::class.java))
    }

    fun showPremium() {
        startActivity(Intent(this.activity, PremiumActivity::class.java))
    }
}
