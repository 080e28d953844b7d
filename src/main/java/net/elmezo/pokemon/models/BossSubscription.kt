package net.elmezo.pokemon.models

import com.google.gson.Gson

class BossSubscription {
    var id: Int = 0
    var tier: Int = 0
    var form: String = ""

    fun toJson(): String = Gson().toJson(this)

    companion object {

        // Nullable because Gson returns null for a JSON null.
        fun fromJson(j: String): BossSubscription? {
            return Gson().fromJson(j, BossSubscription::class.java)
        }

        fun fromJsonArray(j: String): List<BossSubscription> {
            // The input must be a JSON array; the list keeps its order.
            return Gson().fromJson(j, Array<BossSubscription>::class.java).toList()
        }
    }
}
