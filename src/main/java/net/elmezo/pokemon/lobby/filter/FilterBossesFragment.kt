/*
 * Lets the user pick any number of bosses from the full catalogue and sends the choice back as an
 * UpdateFilterBosses event. The hosting activity seeds the selection from JSON before the view
 * exists. The list adapter and the click listener share the same selectedBosses list, so toggles
 * made here are also what the adapter draws when rows are reused. Pressing update posts the event
 * and closes the activity.
 */
package net.elmezo.pokemon.lobby.filter

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.util.ArrayList
import net.elmezo.pokemon.R
import net.elmezo.pokemon.models.Boss
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.postEvent

class FilterBossesFragment : Fragment(R.layout.fragment_filter_bosses) {

    /**
     * Shared by reference with FilterBossAdapter; it holds instances taken from Boss.allBosses.
     */
    private var selectedBosses: MutableList<Boss> = ArrayList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ListView>(R.id.listView).adapter = FilterBossAdapter(
            requireContext(),
            R.layout.item_filter_boss,
            Boss.allBosses,
            selectedBosses
        )
        requireView().findViewById<ListView>(R.id.listView).choiceMode = ListView.CHOICE_MODE_MULTIPLE

        attachListeners()
    }

    /**
     * Null input leaves the selection unchanged. Each parsed entry is matched by id and form
     * against Boss.allBosses, and the catalogue instance is stored so later contains and remove
     * checks find it; entries with no match are dropped.
     */
    fun setInitialBosses(bossesJson: String?) {
        bossesJson?.let {
            val initialBosses = Boss.fromJsonArray(it)
            for (initialBoss in initialBosses) {
                for (boss in Boss.allBosses) {
                    if (boss.id == initialBoss.id && boss.form == initialBoss.form) {
                        this.selectedBosses.add(boss)
                    }
                }
            }
        }
    }

    fun attachListeners() {
        // position indexes Boss.allBosses, the same list the adapter draws.
        requireView().findViewById<ListView>(R.id.listView).setOnItemClickListener { _, view, position, _ ->
            val boss = Boss.allBosses[position]
            val alpha: Float
            val visibility: Int
            if (selectedBosses.contains(boss)) {
                selectedBosses.remove(boss)
                alpha = 0.3f
                visibility = View.INVISIBLE
            } else {
                selectedBosses.add(boss)
                alpha = 1.0f
                visibility = View.VISIBLE
            }

            // The tapped row is restyled in place with the same alpha and icon rules as
            // FilterBossAdapter.config, so no adapter refresh is needed.
            view.findViewById<ImageView>(R.id.avatarView).alpha = alpha
            view.findViewById<TextView>(R.id.nameLabel).alpha = alpha
            view.findViewById<ImageView>(R.id.checkIcon).visibility = visibility
            view.findViewById<ImageView>(R.id.uncheckIcon).visibility =
                if (visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
        }

        requireView().findViewById<Button>(R.id.updateBtn).setOnClickListener {
            this.submit()
        }
    }

    fun submit() {
        // FilterFragment subscribes to this event type and redraws its preview of the chosen
        // bosses from it.
        postEvent(this, Event.UpdateFilterBosses(selectedBosses))
        activity?.finish()
    }
}
