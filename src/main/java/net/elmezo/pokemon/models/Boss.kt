/*
 * Models a raid boss from server JSON and keeps a shared catalog of bosses in the companion,
 * fetched from "bosses" or restored from SharedPreferences. Name and image lookups scan that
 * catalog for a matching id, form and tier. The location flags test the current position from
 * LocationService against each geofence polygon. pref must be set before the cache calls, because
 * while it is null saving does nothing and loading yields an empty catalog.
 */
package net.elmezo.pokemon.models

import android.content.SharedPreferences
import android.widget.ImageView
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import net.elmezo.pokemon.polygon.Point
import net.elmezo.pokemon.polygon.Polygon
import net.elmezo.pokemon.services.LocationService

class Boss {
    val id: Int = 0
    val tier: Int = 0
    val name: String = ""
    val url: String = ""
    val form: String = ""
    val geofences = listOf<Geofence>()

    /**
     * Takes the image of the catalog entry matching this boss's id, form and tier, or "" when none
     * matches.
     */
    private val avatarUrl: String get() {
        return imageFrom(id, form, tier)
    }

    private val hasGeofence: Boolean get() = geofences.isNotEmpty()

    // For the Location button
    val shouldShowLocationBtn: Boolean get() {
        return hasGeofence && LocationService.shouldShowLocationBtn
    }

    // For the live location
    val shouldShowLocation: Boolean get() {
        // isInsideGeofences returns false when no location is known, so a geofenced boss shows its
        // location in that case.
        return hasGeofence && !isInsideGeofences()
    }

    private fun isInsideGeofences(): Boolean {
        val location = LocationService.currentLocation ?: return false
        // Builds one polygon per geofence from its float coordinates and stops at the first one
        // that contains the position.
        geofences.forEach {
            val poly = Polygon.Builder()
            for (c in it.coordinates) {
                poly.addVertex(Point(c.lat.toDouble(), c.lng.toDouble()))
            }
            if (poly.build().contains(Point(location.latitude, location.longitude))) {
                return true
            }
        }
        return false
    }

    fun loadAvatarInto(imageView: ImageView) {
        // The boss's own url comes first and the catalog image second; with neither, nothing is
        // loaded into the view.
        if (url.isNotEmpty()) {
            Picasso.get().load(url).into(imageView)
        } else if (avatarUrl.isNotEmpty()) {
            Picasso.get().load(avatarUrl).into(imageView)
        }
    }

    fun toJson(): String = Gson().toJson(this)

    companion object {
        // All bosses from the server
        var allBosses = listOf<Boss>()

        var pref: SharedPreferences? = null

        fun loadNewBosses() {
            API.get("bosses", params = listOf("android_version" to "1.8.13")) { _, _, result ->
                if (result is Result.Success) {
                    val json = result.get()
                    // A failed request keeps the current catalog and cache.
                    allBosses = fromJsonArray(json)
                    saveBossesToCache()
                }
            }
        }

        fun loadBossesFromCache() {
            val json = pref?.getString("bosses.json", null) ?: return run {
                allBosses = listOf()
            }
            allBosses = fromJsonArray(json)
        }

        private fun saveBossesToCache() {
            val json = Gson().toJson(allBosses)
            pref?.edit()?.putString("bosses.json", json)?.commit()
        }

        // Returns the first exact match, or "" when the catalog has none, e.g. before it is
        // loaded.
        fun nameFrom(id: Int, form: String, tier: Int): String {
            allBosses.forEach {
                if (it.id == id && it.form == form && it.tier == tier) {
                    return it.name
                }
            }
            return ""
        }

        fun imageFrom(id: Int, form: String, tier: Int): String {
            allBosses.forEach {
                if (it.id == id && it.form == form && it.tier == tier) {
                    return it.url
                }
            }
            return ""
        }

        fun fromJson(json: String): Boss {
            return Gson().fromJson(json, Boss::class.java)
        }

        fun fromJsonArray(json: String): List<Boss> {
            return Gson().fromJson(json, Array<Boss>::class.java).toList()
        }
    }
}
