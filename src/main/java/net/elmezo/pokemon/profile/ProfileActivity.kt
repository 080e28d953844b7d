/*
 * Profile screen whose content is a single ProfileBossesFragment, attached into the container when
 * the screen is created.
 */
package net.elmezo.pokemon.profile

import android.os.Bundle
import net.elmezo.pokemon.R
import net.elmezo.pokemon.TWActivity
import net.elmezo.pokemon.profile.subscribe.ProfileBossesFragment

class ProfileActivity : TWActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        attachFragment(R.id.container, ProfileBossesFragment())
    }
}
