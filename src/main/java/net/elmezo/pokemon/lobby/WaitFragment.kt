/*
 * Shows a modal wait screen for a room, with a ten-second countdown that turns into a join button;
 * taps on the dim backdrop or the button go to a delegate. The room is set through configWith
 * before the fragment is created, then copied into a WaitCache view model in onCreate so a
 * recreated fragment can take it back from there. While the view exists, a Timer refreshes the
 * label once a second through updateLabel.
 */
package net.elmezo.pokemon.lobby

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import java.util.Timer
import java.util.TimerTask
import net.elmezo.pokemon.R
import net.elmezo.pokemon.models.Room
import net.elmezo.pokemon.runOnUiThread

class WaitFragment : Fragment(R.layout.fragment_wait) {
    interface Delegate {
        fun waitFragmentWantsToDismiss()
        fun waitFragmentWantsToJoin(room: Room)
    }

    /**
     * On first creation this must be assigned through configWith before onCreate runs; afterwards
     * onCreate restores it from the cache.
     */
    lateinit var room: Room

    /**
     * Seconds since the epoch when the view was built, used as the countdown's origin when the
     * room's own age can't be used.
     */
    var createdTime: Long = 0
    private var delegate: Delegate? = null
    private var timer: Timer? = null
    private lateinit var cache: WaitCache

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        cache = ViewModelProvider(this).get(WaitCache::class.java)
        if (cache.room == null) {
            cache.room = room
        } else {
            room = cache.room!!
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        createdTime = System.currentTimeMillis() / 1000

        requireView().findViewById<View>(R.id.dimView).setOnClickListener {
            delegate?.waitFragmentWantsToDismiss()
        }

        requireView().findViewById<TextView>(R.id.jointBtn).setOnClickListener {
            delegate?.waitFragmentWantsToJoin(room)
        }

        // Fires immediately, then every 1000 ms on the Timer's background thread until the view is
        // destroyed. `updateLabel` therefore hops to the UI thread itself.
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                updateLabel()
            }
        }, 0, 1000)
    }

    override fun onDestroyView() {
        timer?.cancel()
        super.onDestroyView()
    }

    fun configWith(room: Room, delegate: Delegate?) {
        this.room = room
        this.delegate = delegate

        // Before the view exists the cache may not be initialised yet; onCreate copies room into
        // it later.
        if (view == null) return

        cache.room = room
        updateLabel()
    }

    fun updateLabel() {
        runOnUiThread(this) {
            // The posted block can run after the view has been destroyed, so it returns without
            // touching views.
            if (view == null) return@runOnUiThread

            val now = System.currentTimeMillis() / 1000
            // Seconds since the room opened, taking a room to last 600 seconds: with expire 595 s
            // ahead, roomAge is 5 and the label shows 5.
            val roomAge = 600 - (room.expire - now)

            // Fall back to the time since this fragment's view was created
            val seconds = if (roomAge < 0) (now - createdTime) else roomAge

            // At exactly 10 seconds the label reads 0; from 11 seconds on, the join button
            // replaces it.
            if (seconds > 10) {
                requireView().findViewById<TextView>(R.id.countdownLabel).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.jointBtn).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.countdownLabel).text = (10 - seconds).toString()
                requireView().findViewById<TextView>(R.id.countdownLabel).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.jointBtn).visibility = View.INVISIBLE
            }
        }
    }
}
