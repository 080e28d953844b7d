/*
 * Serializes a boss subscription to and from JSON with Gson, singly or as an array; it is keyed by
 * id, tier and form, like the Boss lookups.
 */
package net.elmezo.pokemon.models

import com.google.gson.Gson

class BossSubscription {
    var id: Int = 0
    var tier: Int = 0
    var form: String = ""

    fun toJson(): String = Gson().toJson(this)

    companion object {

        fun fromJson(json: String): BossSubscription? {
            return Gson().fromJson(json, BossSubscription::class.java)
        }

        fun fromJsonArray(json: String): List<BossSubscription> {
            return Gson().fromJson(json, Array<BossSubscription>::class.java).toList()
        }
    }
}
