package net.elmezo.pokemon.profile.subscribe

import android.os.Bundle

import net.elmezo.pokemon.R
import net.elmezo.pokemon.TWActivity

/**
 * Hosts the boss editor: it sets the layout, then places a single EditBossesFragment into the
 * container view.
 */
class EditBossesActivity: TWActivity() {

    val listFragment = EditBossesFragment()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_bosses)
        attachFragment(net.elmezo.remote.R.id.bossesContainer, listFragment)
    }
}
