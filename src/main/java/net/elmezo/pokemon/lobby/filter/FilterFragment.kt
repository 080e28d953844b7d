/*
 * Shows the filter screen: a back button and a boss area, both forwarded to a delegate, plus a
 * preview of the chosen bosses. From view creation until view destruction it listens on the
 * default EventBus for UpdateFilterBosses. It draws up to four avatars and a "+N" label for the
 * rest. Because the subscription is sticky, a matching sticky event that was already posted is
 * delivered as soon as the view registers.
 */
package net.elmezo.pokemon.lobby.filter

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import net.elmezo.pokemon.R
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.runOnUiThread
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FilterFragment : Fragment(R.layout.fragment_filter) {
    interface Delegate {
        fun filterBackBtnTapped()
        fun filterBossBtnTapped()
    }

    var delegate: Delegate? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.backBtn).setOnClickListener {
            delegate?.filterBackBtnTapped()
        }

        requireView().findViewById<ConstraintLayout>(R.id.bossesContainer).setOnClickListener {
            delegate?.filterBossBtnTapped()
        }

        // Registering only after the view is built matters because the handler calls requireView,
        // and a sticky event can arrive during registration.
        EventBus.getDefault().register(this)
    }

    @Subscribe(sticky = true)
    fun handleEvent(event: Event.UpdateFilterBosses) {
        runOnUiThread(this) {
            val totalCount = event.bosses.count()
            // With 6 bosses plusCount is 2 and the label reads "+2"; with 4 or fewer the label is
            // cleared.
            val plusCount = totalCount - 4
            if (plusCount > 0) {
                requireView().findViewById<TextView>(R.id.plusLabel).text = "+${plusCount}"
            } else {
                requireView().findViewById<TextView>(R.id.plusLabel).text = ""
            }

            val avatars = arrayOf(
                requireView().findViewById<ImageView>(R.id.avatar1),
                requireView().findViewById<ImageView>(R.id.avatar2),
                requireView().findViewById<ImageView>(R.id.avatar3),
                requireView().findViewById<ImageView>(R.id.avatar4),
            )

            for (i in 0 until 4) {
                val avatarView = avatars[i]
                // Each avatar is hidden first so slots left over from a longer earlier list
                // disappear; with 3 bosses, for example, avatar4 stays hidden.
                avatarView.visibility = View.INVISIBLE
                if (i < totalCount) {
                    val boss = event.bosses[i]
                    boss.loadAvatarInto(avatarView)
                    avatarView.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onDestroyView() {
        // Pairs with the registration in onViewCreated and stops deliveries once the view the
        // handler draws into is gone.
        EventBus.getDefault().unregister(this)

        super.onDestroyView()
    }
}
