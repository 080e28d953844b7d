/*
 * Shows a server status that arrives as a JSON string in the "json" extra. onCreate parses it with
 * Status.fromJson and fills the labels for the status text, party count, online count and message.
 * The FAQ button passes a fixed link to openLink.
 */
package net.elmezo.pokemon.lobby

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import net.elmezo.pokemon.R
import net.elmezo.pokemon.models.Status

class StatusActivity: AppCompatActivity() {
    lateinit var status: Status

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status)

        val json = intent.getStringExtra("json")
        status = Status.fromJson(json)

        findViewById<TextView>(R.id.statusLabel).apply {
            text = status.status
        }
        // Only counts above one take the plural, so 0 reads "0 party" and 2 reads "2 parties".
        if (status.room > 1) {
            findViewById<TextView>(R.id.roomsLabel).apply {
                text = "${status.room} parties"
            }
        } else {
            findViewById<TextView>(R.id.roomsLabel).apply {
                text = "${status.room} party"
            }
        }
        findViewById<TextView>(R.id.onlineLabel).apply {
            text = "${status.online} online"
        }
        findViewById<TextView>(R.id.messageLabel).apply {
            text = status.message
        }

        findViewById<Button>(R.id.faqBtn).setOnClickListener { openLink("https://lobbyapp.example/faqs") }
    }

    fun openLink(urlString: String) {
        // ACTION_VIEW with the parsed URI lets the system choose an app that can open the link.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlString)))
    }
}
