package net.elmezo.pokemon.polygon

class Polygon private constructor(private val vertices: List<Point>) {

    class Builder {
        private val vertices = mutableListOf<Point>()

        fun addVertex(point: Point): Builder {
            vertices.add(point)
            return this
        }

        fun build() = Polygon(vertices.toList())
    }

    // Even-odd rule: a ray from the point crosses the edges an odd number of times when inside.
    fun contains(point: Point): Boolean {
        var inside = false
        var j = vertices.size - 1
        for (i in vertices.indices) {
            val a = vertices[i]
            val b = vertices[j]
            if ((a.y > point.y) != (b.y > point.y) &&
                point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }
}
