/*
 * Models one room read from JSON by Gson and turns its raw fields into display values: team
 * drawable and name, boss name, avatar and countdown text. The time checks compare expire, in Unix
 * seconds, with the current clock, and the membership checks match participants against
 * User.shared. The companion's pref must be assigned before premium users read saved defaults,
 * because those reads force-unwrap it.
 */
package net.elmezo.pokemon.models

import android.content.SharedPreferences
import android.widget.ImageView
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import net.elmezo.pokemon.R

class Room {
    val pokemonForm = ""
    val participants: Array<User> = emptyArray()
    private var hostPremium = 0
    /**
     * Reading host throws if the JSON supplied no host, because only Gson's reflection assigns it.
     */
    lateinit var host: User
    val type = ""
    var requirePremium: Int = 0
        private set
    /**
     * Any value other than red, blue or yellow, including this default, falls through to the clear
     * dot and an empty team name.
     */
    private val team = "unknown"
    var hostLevel: Int = 0
        private set
    var tier: Int = 0
        private set
    var numberOfParticipants: Int = 0
        private set
    /**
     * Unix time in seconds; every time check here subtracts currentTimeMillis / 1000 from it.
     */
    var expire: Int = 0
        private set
    private var started: Int = 0
    private var capacity: Int = 0
    var pokemonId: Int = 0
        private set
    var id: Int = 0
        private set

    private val avatarUrl: String
        get() = Boss.imageFrom(pokemonId, pokemonForm, tier)

    val isHostPremium: Boolean
        get() = hostPremium == 1

    val teamColor: Int
        get() = when (team) {
            "red" -> R.drawable.dot_red
            "blue" -> R.drawable.dot_blue
            "yellow" -> R.drawable.dot_yellow
            else -> R.drawable.dot_clear
        }

    val teamName: String
        get() = when (team) {
            "red" -> "Valor"
            "blue" -> "Mystic"
            "yellow" -> "Instinct"
            else -> ""
        }

    val bossName: String
        get() = Boss.nameFrom(pokemonId, pokemonForm, tier)

    val hasStarted: Boolean
        get() = started == 1

    val canJoin: Boolean
        get() {
            // With capacity left at its default of 0, no room can be joined.
            return !hasStarted && numberOfParticipants < capacity
        }

    val hasMe: Boolean
        get() {
            for (user in participants) {
                // Matches by id only, so the current user must already be loaded into User.shared.
                if (user.id == User.shared.id) {
                    return true
                }
            }
            return false
        }

    val isMeReady: Boolean
        get() {
            for (user in participants) {
                if (user.id == User.shared.id) {
                    return user.ready
                }
            }
            return false
        }


    val hasExpired: Boolean
        get() {
            val currentTimestamp = System.currentTimeMillis() / 1000
            return expire - currentTimestamp <= 0
        }

    val shouldWait: Boolean
        get() {
            if (User.shared.isPremium)
                return false
            else {
                val currentTimestamp = System.currentTimeMillis() / 1000
                // Treats a room as lasting 600 seconds: with 595 seconds left, timeElapsed is 5,
                // so non-premium users wait until 10 seconds have passed.
                val timeElapsed = 600 - (expire - currentTimestamp)
                return timeElapsed < 10
            }
        }

    val isTooEarlyToStart: Boolean
        get() {
            val currentTimestamp = System.currentTimeMillis() / 1000
            val timeElapsed = 600 - (expire - currentTimestamp)
            // Uses the same 600-second reckoning but applies to premium users too: with 580
            // seconds left, elapsed is 20, so it is still too early.
            return timeElapsed < 30
        }

    fun loadAvatarInto(imageView: ImageView) {
        if (avatarUrl.isNotEmpty()) {
            Picasso.get().load(avatarUrl).into(imageView)
        }
    }

    fun toJson(): String {
        return Gson().toJson(this)
    }

    fun generateAllNames(): String {
        val allNames = mutableListOf<String>()
        for (user in participants) {
            // Each participant adds several spellings, so the joined string can hold many
            // near-identical names.
            allNames.addAll(user.trainerName.lookAlikeSpellings())
        }

        return allNames.joinToString(",")
    }

    // Expands the name into spellings with look-alike characters swapped, capped once 16 variants exist
    private fun String.lookAlikeSpellings(): List<String> {
        var result = mutableListOf<String>()
        // the base
        result.add("")
        // Only these five characters branch; every other character is copied unchanged into each
        // variant.
        val problemCharacters = arrayOf("I", "l", "0", "O", "o")

        for (i in 0 until length) {
            val character = substring(i, i + 1)
            val intermediate = mutableListOf<String>()
            if (problemCharacters.contains(character)) {
                for (string in result) {
                    // Each match doubles the variants: "Io" gives "I","l", then
                    // "I0","IO","l0","lO"; a lowercase o is never kept as o.
                    when (character) {
                        "I", "l" -> {
                            intermediate.add(string + "I")
                            intermediate.add(string + "l")
                        }
                        "0", "O", "o" -> {
                            intermediate.add(string + "0")
                            intermediate.add(string + "O")
                        }
                    }
                }
            } else {
                for (string in result) {
                    intermediate.add(string + character)
                }
            }
            result = intermediate
            // Counts only grow by doubling (1, 2, 4, 8, 16), so the cap stops at exactly 16, and
            // the returned strings end at the character that reached it.
            if (result.size >= 16) {
                break
            }
        }
        return result
    }

    companion object {

        /**
         * For premium users, defaultMinLevel and defaultRequirePremium throw while this is null;
         * the save methods do nothing instead.
         */
        var pref: SharedPreferences? = null
        private const val kDefaultRequirePremiumKey = "kDefaultRequirePremiumlKey"
        private const val kDefaultMinLevelKey = "kDefaultMinLevelKey"

        fun defaultMinLevel(): Int {
            // Non-premium users always get 5, whatever was saved.
            return if (!User.shared.isPremium)
                5
            else
                pref!!.getInt(kDefaultMinLevelKey, 5)
        }

        fun defaultRequirePremium(): Boolean {
            return if (!User.shared.isPremium)
                false
            else
                pref!!.getBoolean(kDefaultRequirePremiumKey, false)
        }

        fun saveDefaultMinLevel(minLevel: Int) {
            // commit writes synchronously before returning.
            pref?.edit()?.putInt(kDefaultMinLevelKey, minLevel)?.commit()
        }

        fun saveDefaultRequirePremium(requirePremium: Boolean) {
            pref?.edit()?.putBoolean(kDefaultRequirePremiumKey, requirePremium)?.commit()
        }


        fun stringForTime(expire: Int): String {
            // Example: 3725 seconds left gives 5 seconds and 62 % 60 = 2 minutes, so "02:05";
            // whole hours are dropped.
            val timeLeft = expire - System.currentTimeMillis() / 1000
            if (timeLeft <= 0) {
                return "Expired"
            }
            val seconds = timeLeft % 60
            val minutes = timeLeft / 60 % 60
            val secondString = String.format("%02d", seconds)
            val minuteString = String.format("%02d", minutes)
            return "$minuteString:$secondString"
        }

        fun stringForTier(tier: Int): String {
            // Tiers of 6 and above show "M"; 0 and negative tiers print as numbers.
            return if (tier > 5) "M" else tier.toString()
        }

        fun fromJson(json: String): Room {
            return Gson().fromJson(json, Room::class.java)
        }

        fun fromJsonArray(json: String): List<Room> {
            // Parses a top-level JSON array, with one Room per element.
            return Gson().fromJson(json, Array<Room>::class.java).toList()
        }
    }
}
