/*
 * One geofence vertex; Boss turns lat and lng into doubles for polygon tests.
 */
package net.elmezo.pokemon.models

class Coordinate {
    val lat = 0f
    val lng = 0f
}
