/*
 * Gson model of the server status answer; isNormal is true only when status is exactly normal.
 */
package net.elmezo.pokemon.models

import com.google.gson.Gson

// The server's status, as GET system answers it.
class Status {
    var status = ""
    var room: Int = 0
    var online: Int = 0
    var message = ""

    val isNormal: Boolean
        get() = status == "normal"

    fun toJson(): String = Gson().toJson(this)

    companion object {
        // Fields absent from the JSON keep their defaults.
        fun fromJson(json: String?): Status = Gson().fromJson(json, Status::class.java)
    }
}
