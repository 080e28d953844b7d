/*
 * Main lobby. It fetches rooms from GET rooms, narrows them to the bosses chosen in the filter,
 * and renders each room as a row. Tapping a joinable room either joins at once or first opens a
 * WaitFragment, whose delegate callbacks later join or dismiss it. Every successful join reloads
 * the list. Filter changes and reload requests arrive as sticky events.
 */
package net.elmezo.pokemon.lobby

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import net.elmezo.pokemon.R
import net.elmezo.pokemon.TWActivity
import net.elmezo.pokemon.host.HostActivity
import net.elmezo.pokemon.lobby.filter.FilterBossesActivity
import net.elmezo.pokemon.lobby.filter.FilterFragment
import net.elmezo.pokemon.lobby.status.LobbyStatusFragment
import net.elmezo.pokemon.models.API
import net.elmezo.pokemon.models.Boss
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.models.Room
import net.elmezo.pokemon.profile.ProfileActivity
import net.elmezo.pokemon.showNetworkErrorAlert
import org.greenrobot.eventbus.Subscribe

class LobbyActivity : TWActivity(), FilterFragment.Delegate, WaitFragment.Delegate {
    val filterFragment = FilterFragment()
    /**
     * Holds the most recently opened wait fragment, so the dismiss callback removes that one.
     */
    var waitFragment: WaitFragment? = null

    private var rooms = listOf<Room>()
    /**
     * Empty means no filter, not an empty result.
     */
    private var filterBosses = listOf<Boss>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lobby)

        attachFragment(R.id.statusContainer, LobbyStatusFragment())
        filterFragment.delegate = this

        findViewById<Button>(R.id.filterBtn).setOnClickListener {
            // The single filter fragment instance is attached only once; further taps while it is
            // shown do nothing.
            if (!filterFragment.isAdded) attachFragment(R.id.filterContainer, filterFragment)
        }
        findViewById<Button>(R.id.hostBtn).setOnClickListener {
            startActivity(Intent(this, HostActivity::class.java))
        }
        findViewById<Button>(R.id.profileBtn).setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }
        findViewById<ListView>(R.id.listView).setOnItemClickListener { parent, _, position, _ ->
            roomTapped(parent.getItemAtPosition(position) as Room)
        }

        loadRooms()
    }

    fun loadRooms() {
        API.get("rooms", null) { _, _, result ->
            when (result) {
                is Result.Failure -> showNetworkErrorAlert()
                is Result.Success -> {
                    // Parsing happens on the callback's thread; only the field write and the list
                    // rebuild are handed to the UI thread.
                    val rooms = Room.fromJsonArray(result.get())
                    runOnUiThread {
                        this.rooms = rooms
                        showRooms()
                    }
                }
            }
        }
    }

    // While bosses are chosen in the filter, only their rooms are listed.
    fun showRooms() {
        // A room matches a chosen boss only when id, form and tier all agree. A filter entry with
        // id 26, form alola and tier 3 keeps a room with those values but drops one with id 26, an
        // empty form and tier 3.
        val shown = if (filterBosses.isEmpty()) rooms else rooms.filter { room ->
            filterBosses.any { it.id == room.pokemonId && it.form == room.pokemonForm && it.tier == room.tier }
        }
        // A new adapter is built on each call, so the list always reflects the current rooms and
        // filter.
        findViewById<ListView>(R.id.listView).adapter = object : ArrayAdapter<Room>(this, R.layout.item_room, shown) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = convertView ?: layoutInflater.inflate(R.layout.item_room, parent, false)
                val room = shown[position]
                room.loadAvatarInto(view.findViewById(R.id.avatarView))
                view.findViewById<TextView>(R.id.tierLabel).text = Room.stringForTier(room.tier)
                view.findViewById<TextView>(R.id.nameLabel).text = room.bossName
                view.findViewById<ImageView>(R.id.teamIcon).setImageResource(room.teamColor)
                view.findViewById<TextView>(R.id.timeLabel).text = Room.stringForTime(room.expire)
                // Rooms that cannot be joined are dimmed to half opacity, and roomTapped ignores
                // them.
                view.alpha = if (room.canJoin) 1f else 0.5f
                return view
            }
        }
    }

    /**
     * Sticky, so a lobby that registers later also starts with the last filter posted.
     */
    @Subscribe(sticky = true)
    fun handleEvent(event: Event.UpdateFilterBosses) = runOnUiThread {
        filterBosses = event.bosses
        showRooms()
    }

    /**
     * Being sticky, a ReloadLobby event posted earlier also triggers a fetch when a lobby
     * registers after the post.
     */
    @Subscribe(sticky = true)
    fun handleEvent(event: Event.ReloadLobby) = loadRooms()

    fun roomTapped(room: Room) {
        if (!room.canJoin) return
        if (room.shouldWait) {
            waitFragment = WaitFragment().apply { configWith(room, this@LobbyActivity) }
            attachFragment(R.id.waitContainer, waitFragment!!)
        } else {
            join(room)
        }
    }

    fun join(room: Room) {
        // A failure, including a refused join, shows the network alert; success fetches the rooms
        // again so the joined state shows.
        API.post("room/join", hashMapOf<String, Any>("id" to room.id)) { _, _, result ->
            when (result) {
                is Result.Failure -> showNetworkErrorAlert()
                is Result.Success -> loadRooms()
            }
        }
    }

    override fun filterBackBtnTapped() = removeFragment(filterFragment)

    override fun filterBossBtnTapped() {
        startActivity(Intent(this, FilterBossesActivity::class.java).apply {
            // The current filter goes along as JSON so the boss picker starts from it; with no
            // filter this is [].
            putExtra("bossesJson", Gson().toJson(filterBosses))
        })
    }

    override fun waitFragmentWantsToDismiss() {
        waitFragment?.let { removeFragment(it) }
    }

    override fun waitFragmentWantsToJoin(room: Room) {
        // The wait fragment is removed before the join request is sent.
        waitFragmentWantsToDismiss()
        join(room)
    }
}
