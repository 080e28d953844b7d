/*
 * Holds a name and a list of coordinates, both empty by default.
 */
package net.elmezo.pokemon.models

class Geofence {
    val name: String = ""
    val coordinates: List<Coordinate> = emptyList()

}
