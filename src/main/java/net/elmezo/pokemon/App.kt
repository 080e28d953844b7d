package net.elmezo.pokemon

import android.app.Application
import android.content.Context
import com.squareup.picasso.PicassoProvider
import net.elmezo.pokemon.models.Boss
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.models.Room
import net.elmezo.pokemon.models.User
import net.elmezo.pokemon.services.LocationService
import net.elmezo.pokemon.services.ReviewService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class App : Application() {

    override fun onCreate() {
        super.onCreate()

        val pref = getSharedPreferences("pokemon", Context.MODE_PRIVATE)
        User.loadFromDisk(pref)
        Boss.pref = pref
        Room.pref = pref
        ReviewService.pref = pref
        LocationService.context = this
        // Picasso takes its context from its content provider, which not every host creates.
        PicassoProvider().attachInfo(this, null)

        EventBus.getDefault().register(this)

        Boss.loadBossesFromCache()
        Boss.loadNewBosses()
    }

    // Registered before any screen, so the trainer is logged out before the screens close.
    @Subscribe
    fun handleEvent(event: Event.Logout) {
        User.logout()
        EventBus.getDefault().removeStickyEvent(event)
    }
}
