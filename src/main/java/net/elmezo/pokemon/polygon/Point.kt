/*
 * Immutable pair of coordinates used as Polygon vertices and test points.
 */
package net.elmezo.pokemon.polygon

class Point(val x: Double, val y: Double)
