/*
 * Lists every known boss with the subscribed-boss row layout; tapping one hands it to whoever
 * listens for SelectBoss and closes the list.
 */
package net.elmezo.pokemon.boss

import android.os.Bundle
import android.widget.ListView
import net.elmezo.pokemon.R
import net.elmezo.pokemon.TWActivity
import net.elmezo.pokemon.models.Boss
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.profile.subscribe.SubscribedBossAdapter

class BossActivity : TWActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boss)

        val bosses = Boss.allBosses
        findViewById<ListView>(R.id.listView).apply {
            adapter = SubscribedBossAdapter(this@BossActivity, R.layout.item_subscribed_boss, bosses)
            // The position indexes the same bosses list the adapter shows, and the SelectBoss
            // event is posted sticky.
            setOnItemClickListener { _, _, position, _ ->
                postEvent(Event.SelectBoss(bosses[position]))
                finish()
            }
        }
    }
}
