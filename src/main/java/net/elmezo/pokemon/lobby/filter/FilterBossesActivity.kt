/*
 * Hosts the boss picker. It seeds the picker's selection from the optional "bossesJson" string
 * extra before attaching the fragment, so the list opens with those bosses checked.
 */
package net.elmezo.pokemon.lobby.filter

import android.os.Bundle
import net.elmezo.pokemon.R
import net.elmezo.pokemon.TWActivity

class FilterBossesActivity : TWActivity() {
    val listFragment = FilterBossesFragment()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_filter_bosses)

        val initialBossesJson = intent.getStringExtra("bossesJson")
        listFragment.setInitialBosses(initialBossesJson)

        attachFragment(net.elmezo.remote.R.id.bossesContainer, listFragment)
    }
}
