/*
 * Lets the host set a minimum player level with a slider, shows it as a label, and passes each
 * value to a Delegate. For non-premium users the controls are dimmed and disabled behind a lock
 * overlay whose taps go to the delegate's premium callback. A sticky PurchasedMonthlySubscription
 * event re-evaluates the lock from User.shared.isPremium.
 */
package net.elmezo.pokemon.host

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import net.elmezo.pokemon.R
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.models.Room
import net.elmezo.pokemon.models.User
import net.elmezo.pokemon.runOnUiThread
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HostLevelFragment : Fragment(R.layout.fragment_host_level) {
    interface Delegate {
        fun levelFragmentDidChoose(minLevel: Int)
        fun levelFragmentDidTapPremiumBtn()
    }

    var delegate: Delegate? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val minLevel = Room.defaultMinLevel()
        // Progress is set before the listener is attached, so the default value reaches the label
        // but not the delegate.
        requireView().findViewById<SeekBar>(R.id.slider).setProgress(minLevel, false)
        updateLabel(minLevel)
        requireView().findViewById<SeekBar>(R.id.slider).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs for user drags and programmatic changes alike, since fromUser is ignored, and
            // reports every intermediate value while dragging.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                updateLabel(progress)

                delegate?.levelFragmentDidChoose(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        requireView().findViewById<View>(R.id.lockView).setOnClickListener {
            delegate?.levelFragmentDidTapPremiumBtn()
        }
        setLocked(!User.shared.isPremium)

        // Registered after setLocked has built the initial state; a sticky purchase event posted
        // earlier is delivered at registration.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(sticky = true)
    fun handleEvent(event: Event.PurchasedMonthlySubscription) {
        // The lock is recomputed from User.shared rather than read from the event, and the view
        // update is passed through runOnUiThread.
        this.runOnUiThread { setLocked(!User.shared.isPremium) }
    }

    fun setLocked(locked: Boolean) {
        if (locked) {
            requireView().findViewById<View>(R.id.lockView).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.mainView).setAlpha(0.5f)
            requireView().findViewById<SeekBar>(R.id.slider).isEnabled = false
            requireView().findViewById<TextView>(R.id.levelLabel).setAlpha(0.3f)
        } else {
            requireView().findViewById<View>(R.id.lockView).visibility = View.INVISIBLE
            // Besides hiding it, the overlay gets new 0 by 0 ConstraintLayout params, which
            // replace the size and constraints it had in the layout.
            requireView().findViewById<View>(R.id.lockView).layoutParams = ConstraintLayout.LayoutParams(0, 0)
            requireView().findViewById<ConstraintLayout>(R.id.mainView).setAlpha(1f)
            requireView().findViewById<SeekBar>(R.id.slider).isEnabled = true
            requireView().findViewById<TextView>(R.id.levelLabel).setAlpha(1f)
        }
    }

    fun updateLabel(progress: Int) {
        // Examples: progress 0 or 1 shows "Everyone", 25 shows "25+", and User.MAX_LEVEL shows the
        // fixed text "50" with no plus.
        val text = if (progress == User.MAX_LEVEL) {
            "50"
        } else if (progress <= 1) {
            "Everyone"
        } else {
            "$progress+"
        }
        requireView().findViewById<TextView>(R.id.levelLabel).text = text
    }
}
