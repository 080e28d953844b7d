/*
 * Unit tests for the model types: each test builds rooms, pushed actions, boss subscriptions and
 * server status from JSON strings, then checks their derived flags, labels and formatting against
 * fixed numbers. The tests write to User.shared partway through (premium, id, profile fields).
 * Room getters are read again on the same object after such a write, and the results change, so
 * later assertions in a test depend on the order of these writes.
 */
package net.elmezo.pokemon.models

import net.elmezo.pokemon.R
import net.elmezo.pokemon.StandInTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelsTest : StandInTest() {
    /**
     * Epoch seconds, read again on every access, so each expiry below is measured from the moment
     * its JSON string is built.
     */
    val now get() = System.currentTimeMillis() / 1000

    /**
     * Every room starts with capacity 20 and one participant, and the caller's fields are spliced
     * in after them. The full-room case below repeats numberOfParticipants and expects the later
     * value of 20 to be the one that counts.
     */
    fun room(json: String) = Room.fromJson("""{"capacity":20,"numberOfParticipants":1,$json}""")

    @Test
    fun roomTimeRules() {
        // These cases pin the thresholds. With 595 s left, shouldWait holds; with 580 s left it
        // does not, so that limit lies between the two. isTooEarlyToStart holds at 580 s and not
        // at 500 s. An expiry one second in the past counts as expired.
        val fresh = room(""""expire":${now + 595}""")
        assertTrue(fresh.shouldWait && fresh.isTooEarlyToStart && !fresh.hasExpired)
        val older = room(""""expire":${now + 580}""")
        assertFalse(older.shouldWait)
        assertTrue(older.isTooEarlyToStart)
        assertFalse(room(""""expire":${now + 500}""").isTooEarlyToStart)
        assertTrue(room(""""expire":${now - 1}""").hasExpired)

        // The flag is set after fresh was parsed, yet fresh.shouldWait turns false. So the premium
        // check reads User.shared each time the property is read.
        User.shared.premium = 1
        assertFalse(fresh.shouldWait)

        // 3725 s is 62 min 5 s, and the expected text "02:05" keeps only the minutes past the hour
        // and the seconds.
        assertEquals("02:05", Room.stringForTime((now + 3725).toInt()))
        assertEquals("Expired", Room.stringForTime(now.toInt()))
        // Tiers up to 5 print as digits, and tier 6 prints as "M".
        assertEquals("5", Room.stringForTier(5))
        assertEquals("M", Room.stringForTier(6))
    }

    @Test
    fun roomJoinRulesAndParticipants() {
        // A room that has not started, with 1 of 20 places taken, can be joined. Once it has
        // started, or once all 20 places are taken, it cannot.
        assertTrue(room(""""started":0""").canJoin)
        assertFalse(room(""""started":1""").canJoin)
        assertFalse(room(""""numberOfParticipants":20""").canJoin)

        val room = room(""""team":"yellow","participants":[{"id":2,"trainerName":"lo"},{"id":1,"ready":true,"trainerName":"Ash"}]""")
        // Both hold because the participant with id 1 is ready, so the test expects User.shared.id
        // to start at 1.
        assertTrue(room.hasMe && room.isMeReady)
        assertEquals(R.drawable.dot_yellow, room.teamColor)
        assertEquals("Instinct", room.teamName)
        assertEquals("I0,IO,l0,lO,Ash", room.generateAllNames())
        // Eight expandable letters would make 2^8 = 256 names, but only 16 are expected, so the
        // expansion is bounded.
        assertEquals(16, room(""""participants":[{"trainerName":"lllloooo"}]""").generateAllNames().split(",").size)
        User.shared.id = 3
        // The same room object now reports neither flag, so hasMe and isMeReady compare against
        // User.shared.id each time they are read.
        assertFalse(room.hasMe || room.isMeReady)
        // A team colour with no mapping falls back to the clear dot.
        assertEquals(R.drawable.dot_clear, room(""""team":"green"""").teamColor)
    }

    @Test
    fun roomDefaultsAreSavedButOnlyPremiumGetsThem() {
        // Saving works for any user, but reading back is gated by premium: a non-premium user gets
        // 5 and false until premium is set.
        Room.saveDefaultMinLevel(30)
        Room.saveDefaultRequirePremium(true)
        assertEquals(5, Room.defaultMinLevel())
        assertFalse(Room.defaultRequirePremium())
        User.shared.premium = 1
        assertEquals(30, Room.defaultMinLevel())
        assertTrue(Room.defaultRequirePremium())
    }

    @Test
    fun trainerProfileIsSavedAndFormatted() {
        assertFalse(User.shared.isMissingInfo)
        // A freshly constructed User lacks the required profile fields.
        assertTrue(User().isMissingInfo)
        User.shared.update("Misty", 2, 31, "210987654321")
        // Replacing the shared user before loading proves the values come from the "pokemon"
        // preferences, not from memory. The token was not passed to update, yet it still loads.
        User.shared = User()
        User.loadFromDisk(app.getSharedPreferences("pokemon", 0))
        assertEquals("Misty", User.shared.trainerName)
        assertEquals("token-ash", User.shared.token)

        // Digits are grouped in fours with spaces, so a 10-digit code ends with a group of 2. An
        // empty code stays empty.
        assertEquals("1234 5678 90", User.formatTrainerCode("1234567890"))
        assertEquals("", User.formatTrainerCode(""))
    }

    @Test
    fun tokenIsAppendedToQueriesAndOverridesBodies() {
        // A query list gets the token appended as its last pair. A body map has any existing token
        // overwritten, and a null map yields a map holding only the token.
        assertEquals(listOf("a" to 1, "token" to "token-ash"), API.appendToken(listOf<Pair<String, Any?>>("a" to 1)))
        assertEquals(mapOf("a" to 1, "token" to "token-ash"), API.appendToken(hashMapOf<String, Any>("a" to 1, "token" to "x")))
        assertEquals(mapOf("token" to "token-ash"), API.appendToken(null as HashMap<String, Any>?))
    }

    @Test
    fun pushPayloadsAndStatusParse() {
        val join = Action.fromJson("""{"roomId":7,"action":"JOIN"}""")
        assertTrue(join.isJoin && !join.isLeave && !join.isStart && !join.isCancel)
        assertEquals(7, join.roomId)
        // Action names are matched case-sensitively, so "join" sets none of the four flags.
        val other = Action.fromJson("""{"action":"join"}""")
        assertFalse(other.isJoin || other.isLeave || other.isStart || other.isCancel)
        assertTrue(Action.fromJson("""{"action":"CANCEL"}""").isCancel)

        // A subscription without a form gets an empty form.
        val subscriptions = BossSubscription.fromJsonArray("""[{"id":150,"tier":5},{"id":26,"tier":3,"form":"alola"}]""")
        assertEquals(listOf("", "alola"), subscriptions.map { it.form })
        assertNull(BossSubscription.fromJson("null"))

        // Parsing, writing and reparsing keeps the room count. The status "busy" is not normal.
        val status = Status.fromJson(Status.fromJson("""{"status":"busy","room":3,"online":2}""").toJson())
        assertEquals(3, status.room)
        assertFalse(status.isNormal)
        assertTrue(Status.fromJson("""{"status":"normal"}""").isNormal)
    }
}
