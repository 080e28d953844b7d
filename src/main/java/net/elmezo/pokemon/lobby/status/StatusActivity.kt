/*
 * Shows the full server status that LobbyStatusFragment passes as a JSON extra: status text, party
 * count, online count and message, plus an FAQ button. Every label is filled once in onCreate, so
 * the screen does not refresh while it is open.
 */
package net.elmezo.pokemon.lobby.status

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import java.text.DecimalFormat
import net.elmezo.pokemon.R
import net.elmezo.pokemon.TWActivity
import net.elmezo.pokemon.models.Status

class StatusActivity : TWActivity() {
    lateinit var status: Status

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status)
        val json = intent.getStringExtra("json")
        // Relies on the "json" extra from LobbyStatusFragment; fromJson throws if parsing gives null.
        status = Status.fromJson(json)

        findViewById<TextView>(R.id.fullLabel).text = status.status
        // Only counts above 1 use the plural string, so both 0 and 1 take number_party; e.g. 3
        // gives number_parties.
        if (status.room > 1) {
            findViewById<TextView>(R.id.roomsLabel).text = String.format(getString(R.string.number_parties), status.room)
        } else {
            findViewById<TextView>(R.id.roomsLabel).text = String.format(getString(R.string.number_party), status.room)
        }
        val onlineNumber = DecimalFormat("#,###").format(status.online)
        findViewById<TextView>(R.id.onlineLabel).text = String.format(getString(R.string.number_online), onlineNumber)
        findViewById<TextView>(R.id.messageLabel).text = status.message
        findViewById<Button>(R.id.faqBtn).setOnClickListener {
            openLink("https://www.app-host.example/faqs")
        }
    }
}
