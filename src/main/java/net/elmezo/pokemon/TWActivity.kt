/*
 * Base screen for the app's activities. It registers each screen with the default EventBus between
 * onPostCreate and onDestroy, and closes the screen on logout. It also gives subclasses short
 * helpers for adding and removing fragments, posting sticky events and opening links.
 */
package net.elmezo.pokemon

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import net.elmezo.pokemon.models.Event
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

open class TWActivity : AppCompatActivity() {

    // Registered once the subclass's onCreate has built its views, so sticky events find them.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a screen while it is
        // being torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // App logs the trainer out; every open screen closes.
    @Subscribe
    fun handleEvent(event: Event.Logout) = runOnUiThread { finish() }

    fun attachFragment(containerId: Int, fragment: Fragment) {
        // The commit is asynchronous, so the fragment is added on a later main-thread pass rather
        // than on return.
        supportFragmentManager.beginTransaction().add(containerId, fragment).commit()
    }

    fun removeFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().remove(fragment).commit()
    }

    fun postEvent(event: Any) = net.elmezo.pokemon.postEvent(event)

    fun openLink(urlString: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlString)))
    }
}
