/*
 * Lets a trainer set up a raid room: four fragments collect the boss, team colour, minimum level
 * and premium requirement, and host() sends them as one POST room request. The boss arrives as a
 * SelectBoss event from the boss list, and the other three choices come through delegate
 * callbacks. Level and premium choices are also saved as the next defaults. On success the lobby
 * is told to reload and this screen closes.
 */
package net.elmezo.pokemon.host

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.github.kittinunf.result.Result
import net.elmezo.pokemon.R
import net.elmezo.pokemon.TWActivity
import net.elmezo.pokemon.models.API
import net.elmezo.pokemon.models.Boss
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.models.Room
import net.elmezo.pokemon.premium.PremiumActivity
import net.elmezo.pokemon.showNetworkErrorAlert
import org.greenrobot.eventbus.Subscribe

class HostActivity : TWActivity(), HostColorFragment.Delegate, HostLevelFragment.Delegate, HostPremiumFragment.Delegate {
    val bossFragment = HostBossFragment()
    val colorFragment = HostColorFragment()
    val levelFragment = HostLevelFragment()
    val premiumFragment = HostPremiumFragment()

    var boss: Boss? = null
    /**
     * Sent as is when no colour was tapped.
     */
    var team = "unknown"
    /**
     * Starts from the last saved choice, so a host's previous minimum level carries over.
     */
    var minLevel = Room.defaultMinLevel()
    var requirePremium = Room.defaultRequirePremium()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)

        colorFragment.delegate = this
        levelFragment.delegate = this
        premiumFragment.delegate = this
        attachFragment(R.id.bossContainer, bossFragment)
        attachFragment(R.id.colorContainer, colorFragment)
        attachFragment(R.id.levelContainer, levelFragment)
        attachFragment(R.id.premiumContainer, premiumFragment)

        findViewById<Button>(R.id.hostBtn).setOnClickListener { host() }
    }

    /**
     * Sticky, so a selection posted while this screen was not registered is still delivered once
     * onPostCreate registers it.
     */
    @Subscribe(sticky = true)
    fun handleEvent(event: Event.SelectBoss) {
        boss = event.selectedBoss
    }

    override fun colorFragmentDidChoose(color: String) {
        team = color
    }

    override fun levelFragmentDidChoose(minLevel: Int) {
        this.minLevel = minLevel
        Room.saveDefaultMinLevel(minLevel)
    }

    override fun premiumFragmentDidChoose(requirePremium: Boolean) {
        this.requirePremium = requirePremium
        Room.saveDefaultRequirePremium(requirePremium)
    }

    override fun levelFragmentDidTapPremiumBtn() = showPremium()

    override fun premiumFragmentDidTapPremiumBtn() = showPremium()

    fun showPremium() {
        startActivity(Intent(this, PremiumActivity::class.java))
    }

    fun host() {
        // Without a chosen boss the tap does nothing: no request is sent, no alert appears, and
        // the screen stays open.
        val boss = this.boss ?: return
        val params = hashMapOf<String, Any>(
            "pokemonId" to boss.id, "pokemonForm" to boss.form, "tier" to boss.tier,
            "team" to team, "minLevel" to minLevel, "requirePremium" to requirePremium
        )
        API.post("room", params) { _, _, result ->
            when (result) {
                is Result.Failure -> showNetworkErrorAlert()
                is Result.Success -> {
                    // The lobby's ReloadLobby subscriber fetches rooms again, so the new room
                    // appears there.
                    postEvent(Event.ReloadLobby())
                    finish()
                }
            }
        }
    }
}
