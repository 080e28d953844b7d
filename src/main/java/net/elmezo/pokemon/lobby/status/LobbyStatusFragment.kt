/*
 * Shows a lobby banner for server status that polls the "system" endpoint once a minute and stays
 * hidden while the reported status is normal. The Timer thread calls checkStatus, which posts its
 * work through runOnUiThread, parses the reply into status, sets the view's visibility and writes
 * the formatted online count. A tap hands the last parsed status, as JSON, to StatusActivity.
 */
package net.elmezo.pokemon.lobby.status

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.github.kittinunf.result.Result
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask
import net.elmezo.pokemon.R
import net.elmezo.pokemon.models.API
import net.elmezo.pokemon.models.Status
import net.elmezo.pokemon.runOnUiThread
import android.widget.TextView

class LobbyStatusFragment : Fragment(R.layout.fragment_lobby_status) {
    /**
     * Holds the last successfully parsed status; a failed request leaves the previous value in
     * place.
     */
    var status: Status? = null
    private var timer: Timer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.visibility = View.INVISIBLE
        view.setOnClickListener { showStatusActivity() }
        // Runs the first check at once, then every 60000 ms (one minute), on the Timer's own
        // thread, until the view is destroyed.
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                checkStatus()
            }
        }, 0, 60000)
    }

    override fun onDestroyView() {
        // Stops further polls; onViewCreated starts a new Timer with the next view.
        timer?.cancel()
        super.onDestroyView()
    }

    fun checkStatus() {
        API.get("system", null) { _, _, result ->
            runOnUiThread l@{
                // The reply can arrive after onDestroyView, when there is no view, so the result
                // is dropped in that case.
                val aView = this.view ?: return@l
                if (result is Result.Success) {
                    status = Status.fromJson(result.get())
                    if (status!!.isNormal) {
                        aView.visibility = View.INVISIBLE
                    } else {
                        aView.visibility = View.VISIBLE
                    }
                    // Groups digits by thousands, e.g. 12345 becomes "12,345" in an English
                    // locale.
                    val onlineNumber = DecimalFormat("#,###").format(status!!.online)
                    val onlineLabel: TextView = aView.findViewById(R.id.onlineLabel)
                    onlineLabel.text = String.format(getString(R.string.number_online), onlineNumber)
                }
            }
        }
    }

    fun showStatusActivity() {
        val intent = Intent(activity, StatusActivity::class.java)
        intent.putExtra("json", status!!.toJson())
        startActivity(intent)
    }
}
