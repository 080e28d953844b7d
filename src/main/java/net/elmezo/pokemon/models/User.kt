/*
 * Keeps one current user in User.shared, persisted as JSON under "user.json" in SharedPreferences.
 * loadFromDisk must run first to set the preferences; until then saveToDisk, and so update and
 * logout, write nothing. update changes the profile fields and then saves, and logout replaces
 * shared with a blank user and saves that.
 */
package net.elmezo.pokemon.models

import android.content.SharedPreferences
import com.google.gson.Gson

class User {
    var id: Int = 0
    var pendingVerification: Boolean = false
    /**
     * A value of 1 means premium; any other value does not.
     */
    var premium: Int = 0
    var ready: Boolean = false

    var timestamp: Int = 0
    var trainerLevel: Int = 0
    var trainerName: String = ""
    var trainerCode: String = ""
    var token: String = ""

    var subscriptions: List<BossSubscription> = emptyList()

    val isPremium: Boolean
        get() = premium == 1

    val isMissingInfo: Boolean
        get() {
            // True when any one of name, level or token is unset, for example a level of 0.
            return trainerName == "" || trainerLevel == 0 || token == ""
        }

    fun update(name: String, id: Int, level: Int, code: String) {
        trainerName = name
        this.id = id
        trainerLevel = level
        trainerCode = code
        saveToDisk()
    }

    fun saveToDisk() {
        val json = toJson()
        pref?.edit()?.putString("user.json", json)?.commit()
    }

    fun toJson(): String {
        return Gson().toJson(this)
    }

    companion object {

        const val MAX_LEVEL = 50

        private var pref: SharedPreferences? = null
        var shared: User = User()

        fun logout() {
            // Earlier references to the old instance keep its data; only shared points to the
            // blank one.
            shared = User()
            shared.saveToDisk()
        }

        fun loadFromDisk(pref: SharedPreferences) {
            this.pref = pref
            val json = pref.getString("user.json", null)
            // A null value means nothing was saved yet, so a blank user is used.
            if (json == null) {
                shared = User()
            } else {
                shared = fromJson(json)
            }
        }

        fun formatTrainerCode(trainerCode: String): String {
            val characters = 4
            val tiles = ArrayList<String>()
            // Splits the code into groups of four: "1234567890" gives 3 tiles, "1234 5678 90";
            // empty input returns an empty string.
            val numberOfTiles = Math.ceil((trainerCode.length * 1.0) / characters).toInt()
            for (i in 0 until numberOfTiles) {
                val substring =
                    trainerCode.substring(i * characters, Math.min(trainerCode.length, (i + 1) * characters))
                tiles.add(substring)
            }
            return tiles.joinToString(" ")
        }

        fun fromJson(json: String): User {
            return Gson().fromJson(json, User::class.java)
        }


    }
}
