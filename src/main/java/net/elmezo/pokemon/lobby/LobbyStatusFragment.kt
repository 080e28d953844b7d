/*
 * Shows a banner that stays hidden until a poll of the server's status reports something other
 * than normal, and opens a detail screen when the banner is tapped. onViewCreated starts a timer
 * that runs checkStatus at once and then every minute on a background thread. checkStatus requests
 * "system" through API, switches to the UI thread, stores the parsed reply in the status field,
 * and updates the banner's visibility and online count. showStatusActivity sends that stored
 * status as JSON to StatusActivity.
 */
package net.elmezo.pokemon.lobby

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import java.util.Timer
import kotlin.concurrent.schedule
import net.elmezo.pokemon.R
import net.elmezo.pokemon.models.API
import net.elmezo.pokemon.models.Status
import net.elmezo.pokemon.runOnUiThread

class LobbyStatusFragment: Fragment(R.layout.fragment_lobby_status) {
    var status: Status? = null
    /**
     * Runs checkStatus on its own background thread and is cancelled in onDestroyView, so polling
     * stops with the view.
     */
    private var timer: Timer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The banner starts hidden and appears only after a successful poll with a non-normal
        // status.
        view.visibility = View.INVISIBLE
        view.setOnClickListener { showStatusActivity() }
        // Poll the server status once a minute
        timer = Timer()
        // A delay of 0 runs the first check right away, and the period of 60,000 ms repeats it.
        timer?.schedule(0, 60 * 1000L) { checkStatus() }
    }

    override fun onDestroyView() {
        timer?.cancel()
        super.onDestroyView()
    }

    fun checkStatus() {
        API.get("system", null) { _: Request, _: Response, result: Result<String, FuelError> ->
            runOnUiThread {
                // The reply can arrive after onDestroyView has removed the view, so no update is
                // made then.
                if (view == null) {
                    return@runOnUiThread
                }
                // A failed request leaves status, visibility and the label as they were.
                when(result) {
                    is Result.Success -> {
                        status = Status.fromJson(result.get())

                        if (status!!.isNormal) {
                            view!!.visibility = View.INVISIBLE
                        } else {
                            view!!.visibility = View.VISIBLE
                        }
                        view!!.findViewById<TextView>(R.id.onlineLabel).apply {
                            text = "${status!!.online} online"
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    fun showStatusActivity() {
        startActivity(Intent(activity, StatusActivity::class.java).apply {
            putExtra("json", status!!.toJson())
        })
    }
}
