/*
 * App-level checks against the test server: boss loading and caching at start-up, geofenced
 * location display, the review flag after a failed request, and that every activity in the
 * manifest opens without finishing.
 */
package net.elmezo.pokemon

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.widget.ImageView
import net.elmezo.pokemon.models.Boss
import net.elmezo.pokemon.models.Status
import net.elmezo.pokemon.services.ReviewService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AppTest : StandInTest() {
    val prefs get() = app.getSharedPreferences("pokemon", Context.MODE_PRIVATE)

    @Test
    fun startUpLoadsBossesFromServerIntoCache() {
        // App.onCreate has already requested bosses; waiting lets that answer arrive and be
        // cached.
        waitFor { Boss.allBosses.isNotEmpty() }
        assertNotNull(prefs.getString("bosses.json", null))
        // Emptying the list first shows that the cache alone restores the bosses.
        Boss.allBosses = listOf()
        Boss.loadBossesFromCache()
        assertEquals("Alolan Raichu", Boss.nameFrom(26, "alola", 3))
        assertEquals("Raichu", Boss.nameFrom(26, "", 1))
        // The image URL joins id, form and tier with dashes under the server's images path, so an
        // empty form leaves two dashes together.
        assertEquals("${server.baseUrl}images/150--5.png", Boss.imageFrom(150, "", 5))
        // A known id whose form and tier match no boss gives an empty name.
        assertEquals("", Boss.nameFrom(26, "alola", 1))

        val avatar = ImageView(app)
        Boss.allBosses.first().loadAvatarInto(avatar)
        waitFor { avatar.drawable != null }
    }

    @Test
    fun geofencedBossShowsLocationOnlyOutsideItsFences() {
        waitFor { Boss.allBosses.isNotEmpty() }
        val fenced = Boss.allBosses.first { it.name == "Articuno" }
        val open = Boss.allBosses.first { it.name == "Mewtwo" }
        assertTrue(fenced.shouldShowLocationBtn && fenced.shouldShowLocation)
        assertFalse(open.shouldShowLocationBtn || open.shouldShowLocation)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertFalse(fenced.shouldShowLocationBtn)
        assertTrue(fenced.shouldShowLocation)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Each simulated fix is stamped with the current time, so it is the newest one
        // LocationService picks.
        fun at(lat: Double, lng: Double) = shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })
        // At the first point, inside a fence, the location is hidden; at the second point, outside
        // every fence, it shows again.
        at(48.85, 2.35)
        assertFalse(fenced.shouldShowLocation)
        at(40.71, -74.0)
        assertTrue(fenced.shouldShowLocation)
    }

    @Test
    fun reviewIsNotMarkedAskedWhenTheRequestFails() {
        val activity = Robolectric.buildActivity(TWActivity::class.java).setup().get()
        ReviewService.askForReview(activity)
        // Idling runs what the failed review request posted before the flag is checked.
        shadowOf(activity.mainLooper).idle()
        assertFalse(prefs.getBoolean("DID_ASK_FOR_REVIEW", false))
    }

    @Test
    fun everyActivityInTheManifestOpens() {
        // A Status round trip produces well-formed JSON, passed to every activity as the json
        // extra.
        val json = Status.fromJson("""{"status":"busy","room":1,"online":1234,"message":"m"}""").toJson()
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        // Pins the manifest to 11 activities, so adding or removing one means changing this count.
        assertEquals(11, activities.size)
        for (info in activities) {
            val cls = Class.forName(info.name).asSubclass(android.app.Activity::class.java)
            val activity = open(cls, Intent(app, cls).putExtra("json", json))
            assertFalse(info.name, activity.isFinishing)
        }
    }
}
