/*
 * Lets the host choose with a switch whether a room requires premium players, reporting each
 * change to a Delegate. Non-premium users see the switch dimmed and disabled behind a lock overlay
 * whose taps go to the delegate's premium callback. A sticky PurchasedMonthlySubscription event
 * re-evaluates the lock from User.shared.isPremium.
 */
package net.elmezo.pokemon.host

import android.os.Bundle
import android.view.View
import android.widget.Switch
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import net.elmezo.pokemon.R
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.models.Room
import net.elmezo.pokemon.models.User
import net.elmezo.pokemon.runOnUiThread
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HostPremiumFragment : Fragment(R.layout.fragment_host_premium) {
    interface Delegate {
        fun premiumFragmentDidChoose(requirePremium: Boolean)
        fun premiumFragmentDidTapPremiumBtn()
    }

    var delegate: Delegate? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The initial state comes from Room.defaultRequirePremium() and is set before the listener
        // exists, so the delegate is not told of the default.
        requireView().findViewById<Switch>(R.id.premiumSwitch).isChecked = Room.defaultRequirePremium()
        // Fires on every checked change, programmatic ones included.
        requireView().findViewById<Switch>(R.id.premiumSwitch).setOnCheckedChangeListener { _, isChecked ->
            delegate?.premiumFragmentDidChoose(isChecked)
        }
        requireView().findViewById<View>(R.id.lockView).setOnClickListener {
            delegate?.premiumFragmentDidTapPremiumBtn()
        }
        setLocked(!User.shared.isPremium)

        // Registered after the view is prepared, so a sticky purchase event delivered at
        // registration can reach setLocked.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(sticky = true)
    fun handleEvent(event: Event.PurchasedMonthlySubscription) {
        this.runOnUiThread { setLocked(!User.shared.isPremium) }
    }

    fun setLocked(locked: Boolean) {
        if (locked) {
            requireView().findViewById<View>(R.id.lockView).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.mainView).setAlpha(0.5f)
            requireView().findViewById<Switch>(R.id.premiumSwitch).isEnabled = false
        } else {
            requireView().findViewById<View>(R.id.lockView).visibility = View.INVISIBLE
            // On unlock the overlay also gets 0 by 0 ConstraintLayout params, which replace its
            // size and layout constraints.
            requireView().findViewById<View>(R.id.lockView).layoutParams = ConstraintLayout.LayoutParams(0, 0)
            requireView().findViewById<ConstraintLayout>(R.id.mainView).setAlpha(1f)
            requireView().findViewById<Switch>(R.id.premiumSwitch).isEnabled = true
        }
    }
}
