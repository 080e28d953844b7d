package net.elmezo.pokemon

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import net.elmezo.pokemon.models.User
import org.greenrobot.eventbus.EventBus
import org.junit.AfterClass
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer

// Each test class talks to its own stand-in server, started before the app so that the app's
// start-up requests reach it too.
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun signIn() {
        EventBus.getDefault().removeAllStickyEvents()
        User.shared = User().apply { token = "token-ash"; id = 1; trainerName = "Ash"; trainerLevel = 40 }
    }

    // Network answers arrive on Fuel's thread; the main looper runs what they post.
    fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    fun startedIntent(): Intent = shadowOf(app).nextStartedActivity

    // The network alert, once a failed request has posted it.
    fun waitForAlert(): Dialog {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StandInServer().start()
            System.setProperty("api.baseUrl", server.baseUrl)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}
