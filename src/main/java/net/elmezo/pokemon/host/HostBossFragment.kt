/*
 * Shows the hosting boss as an avatar and a button carrying its name, or a default avatar and a
 * prompt when no boss is set. A boss arrives through configWithBoss or a sticky SelectBoss event,
 * and both routes end in updateView; the button opens BossActivity to pick one.
 */
package net.elmezo.pokemon.host

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import net.elmezo.pokemon.R
import net.elmezo.pokemon.boss.BossActivity
import net.elmezo.pokemon.models.Boss
import net.elmezo.pokemon.models.Event
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HostBossFragment : Fragment(R.layout.fragment_host_boss) {
    /**
     * Null until a boss is supplied; updateView treats null as no choice yet.
     */
    private var boss: Boss? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.bossBtn).setOnClickListener {
            showBosses()
        }

        updateView()

        // Registered last, once the view exists; because the subscription is sticky, a SelectBoss
        // posted earlier is delivered here at once.
        EventBus.getDefault().register(this)
    }

    fun configWithBoss(boss: Boss) {
        this.boss = boss

        updateView()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(sticky = true)
    fun handleEvent(event: Event.SelectBoss) {
        boss = event.selectedBoss
        updateView()
    }

    fun updateView() {
        // Lets configWithBoss run before the view exists: the boss is stored and onViewCreated
        // draws it later.
        if (view == null) { return }

        boss?.let {
            requireView().findViewById<ImageView>(R.id.avatarView).apply {
                it.loadAvatarInto(this)
            }
            requireView().findViewById<Button>(R.id.bossBtn).text = it.name
        } ?: run {
            requireView().findViewById<ImageView>(R.id.avatarView).setImageResource(R.drawable.avatar_boss)
            requireView().findViewById<Button>(R.id.bossBtn).text = getString(R.string.choose_a_boss)
        }
    }

    fun showBosses() {
        val intent = Intent(activity, BossActivity::class.java)
        startActivity(intent)
    }
}
