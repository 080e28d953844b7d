/*
 * Holds a Gson-parsed room action whose code is compared exactly and case-sensitively, so any
 * other value leaves all four flags false.
 */
package net.elmezo.pokemon.models

import com.google.gson.Gson

class Action {
    var roomId: Int = 0
    var action = ""

    val isJoin: Boolean
        get() = action == "JOIN"

    val isLeave: Boolean
        get() = action == "LEAVE"

    val isStart: Boolean
        get() = action == "START"

    val isCancel: Boolean
        get() = action == "CANCEL"

    companion object {
        fun fromJson(json: String): Action = Gson().fromJson(json, Action::class.java)
    }
}
