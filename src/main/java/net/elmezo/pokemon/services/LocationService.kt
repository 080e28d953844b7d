/*
 * Reports the device's location and whether location permission is still missing, using the
 * context App stores at start-up. Without that context, both members behave as if permission were
 * denied.
 */
package net.elmezo.pokemon.services

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat

object LocationService {
    var context: Context? = null

    private val isPermitted: Boolean
        get() = context?.let {
            ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        } ?: false

    // The newest last known location of any enabled provider; null without one or without permission.
    val currentLocation: Location?
        @SuppressLint("MissingPermission")
        get() {
            if (!isPermitted) return null
            // isPermitted is false without a context, so this !! is reached only after App has set
            // one.
            val manager = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }

    val shouldShowLocationBtn: Boolean
        get() = !isPermitted
}
