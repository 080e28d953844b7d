/*
 * Lets the user choose which bosses to subscribe to, starting from the user's stored
 * subscriptions. It resolves those subscriptions into bosses, then hands that same mutable list to
 * EditBossAdapter. Row clicks add or remove bosses in the list. submit sends the final selection
 * to the server. Only after a successful reply does it replace and save the user's subscriptions,
 * post an update event and close the activity.
 */
package net.elmezo.pokemon.profile.subscribe

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView

import androidx.fragment.app.Fragment

import com.github.kittinunf.result.Result

import net.elmezo.pokemon.R
import net.elmezo.pokemon.models.API
import net.elmezo.pokemon.models.Boss
import net.elmezo.pokemon.models.BossSubscription
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.models.User
import net.elmezo.pokemon.postEvent
import net.elmezo.pokemon.showNetworkErrorAlert

class EditBossesFragment: Fragment(R.layout.fragment_edit_bosses) {

    private val allBosses = Boss.allBosses
    private var selectedBosses = mutableListOf<Boss>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before the adapter is built, because lookupBosses swaps in a new list
        // object. The adapter keeps whichever list it is handed.
        lookupBosses()

        requireView().findViewById<ListView>(R.id.listView).adapter = EditBossAdapter(requireContext(), R.layout.item_boss, allBosses, selectedBosses)
        requireView().findViewById<ListView>(R.id.listView).choiceMode = ListView.CHOICE_MODE_MULTIPLE

        attachListeners()
    }

    fun attachListeners() {

        // Toggles the boss in the shared list and flips the clicked row's icon directly, because
        // the adapter is never notified. When a row is bound again, the adapter reads the same
        // list and shows the same state.
        requireView().findViewById<ListView>(R.id.listView).setOnItemClickListener { _, view, position, _ ->
            val boss = allBosses[position]
            if (selectedBosses.contains(boss)) {
                selectedBosses.remove(boss)
                view.findViewById<ImageView>(R.id.checkIcon).visibility = View.INVISIBLE
            }
            else {
                selectedBosses.add(boss)
                view.findViewById<ImageView>(R.id.checkIcon).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<Button>(R.id.updateBtn).setOnClickListener { submit() }
    }

    /**
     * A subscription with no matching boss is dropped. For example, if only (150, 0, 5) is in
     * Boss.allBosses, subscriptions (150, 0, 5) and (999, 0, 1) give a list of one boss.
     */
    fun lookupBosses() {

        // first matching boss for each subscription
        selectedBosses = User.shared.subscriptions
                .mapNotNull { subscribed ->
                    Boss.allBosses
                            .firstOrNull {
                                subscribed.id == it.id && subscribed.form == it.form && subscribed.tier == it.tier
                            }
                }
                .toMutableList()
    }

    fun submit() {

        // Both lists are built from selectedBosses in one pass, so the server payload and the
        // locally saved subscriptions hold the same bosses in the same order.
        val pokemons = mutableListOf<HashMap<String, Any?>>()
        val subscriptions = mutableListOf<BossSubscription>()

        for (boss in selectedBosses) {
            pokemons.add(hashMapOf("id" to boss.id, "form" to boss.form, "tier" to boss.tier))

            val subscription = BossSubscription()
            subscription.id = boss.id
            subscription.form = boss.form
            subscription.tier = boss.tier
            subscriptions.add(subscription)
        }

        val params = hashMapOf<String, Any>("pokemons" to pokemons)

        API.post("user/subscribe", params) { _, _, result ->
            when (result) {

                is Result.Failure -> this.showNetworkErrorAlert()

                is Result.Success -> {

                    // save subscribed bosses to disk and update fragment
                    User.shared.subscriptions = subscriptions
                    User.shared.saveToDisk()
                    postEvent(Event.UpdateSubscribedBosses(selectedBosses))

                    // activity is null when the fragment is no longer attached; in that case
                    // nothing is closed.
                    activity?.finish()
                }
            }
        }
    }
}
