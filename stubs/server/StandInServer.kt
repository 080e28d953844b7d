// Stand-in for the app's server, which can't be had here. It serves the routes the app calls on
// 127.0.0.1, from the trainers, bosses and rooms in stubs/data and from what it is sent; a trainer is
// known by the token that the app adds to every request.
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64

class StandInServer(private val dataDir: File = File("stubs/data"), var roomLimit: Int = 50) {
    private class Room(
        val id: Int, val pokemonId: Int, val pokemonForm: String, val tier: Int, val team: String,
        val host: String, val minLevel: Int, val requirePremium: Boolean, val expire: Long, val started: Boolean
    ) {
        val participants = mutableListOf(host)
    }

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val trainers = read("trainers.json").associateBy { it.asJsonObject["token"].asString }
    private val rooms = mutableListOf<Room>()
    private val subscriptions = mutableMapOf<String, JsonArray>()
    private val screenshots = mutableMapOf<String, ByteArray>()
    private val pending = mutableSetOf<String>()
    private val lastSeen = mutableMapOf<String, Long>()

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/"

    init {
        for (seed in read("rooms.json").map { it.asJsonObject }) {
            val room = openRoom(seed["host"].asString, seed, now() + 600 - seed["secondsOpen"].asLong,
                seed["started"]?.asBoolean ?: false)
            rooms.add(room)
        }
        http.createContext("/") { exchange -> handle(exchange) }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    fun subscriptionsOf(token: String) = subscriptions[token]

    private fun read(name: String) = gson.fromJson(File(dataDir, name).readText(), JsonArray::class.java)

    private fun now() = System.currentTimeMillis() / 1000

    private fun openRoom(host: String, values: JsonObject, expire: Long, started: Boolean) = Room(
        (rooms.maxOfOrNull { it.id } ?: 0) + 1, values["pokemonId"].asInt, values["pokemonForm"].asString,
        values["tier"].asInt, values["team"].asString, host, values["minLevel"].asInt,
        values["requirePremium"].asBoolean, expire, started
    )

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        val params = if (exchange.requestMethod == "GET") query(exchange.requestURI.rawQuery)
        else gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
        val token = params["token"]?.asString ?: ""
        if (token in trainers) lastSeen[token] = now()

        if (path.startsWith("images/")) {
            return reply(exchange, 200, File(dataDir, "boss.png").readBytes(), "image/png")
        }
        val route = "${exchange.requestMethod} $path"
        when (route) {
            "GET bosses" -> return reply(exchange, 200, bosses())
            "GET system" -> return reply(exchange, 200, system())
            "GET rooms" -> return reply(exchange, 200, JsonArray().apply { openRooms().forEach { add(json(it)) } })
        }
        if (route !in listOf("POST user/subscribe", "POST user/verify", "POST user/verify/confirm",
                "POST room", "POST room/join", "DELETE room/join")) {
            return reply(exchange, 404, error("No route $route"))
        }
        val trainer = trainers[token]?.asJsonObject ?: return reply(exchange, 401, error("Unknown token"))
        when (route) {
            "POST user/subscribe" -> {
                subscriptions[token] = params["pokemons"].asJsonArray
                reply(exchange, 200, JsonObject().apply { add("pokemons", subscriptions[token]) })
            }
            "POST user/verify" -> {
                screenshots[token] = Base64.getDecoder().decode(params["image"].asString)
                pending.add(token)
                reply(exchange, 200, profile(token).apply {
                    addProperty("message", "The stand-in cannot read a screenshot: this is the profile on record.")
                })
            }
            "POST user/verify/confirm" -> {
                if (isImage(screenshots[token])) pending.remove(token)
                reply(exchange, 200, profile(token))
            }
            "POST room" -> {
                val room = openRoom(token, params, now() + 600, false)
                rooms.add(room)
                reply(exchange, 200, json(room))
            }
            else -> {
                val room = rooms.find { it.id == params["id"]?.asInt }
                    ?: return reply(exchange, 404, error("No such room"))
                if (exchange.requestMethod == "DELETE") {
                    room.participants.remove(token)
                    return reply(exchange, 200, json(room))
                }
                val refusal = when {
                    room.started -> "The room has started"
                    room.expire <= now() -> "The room has expired"
                    room.participants.size >= CAPACITY -> "The room is full"
                    trainer["trainerLevel"].asInt < room.minLevel -> "Your level is under the room's minimum"
                    else -> null
                }
                if (refusal != null) return reply(exchange, 409, error(refusal))
                if (token !in room.participants) room.participants.add(token)
                reply(exchange, 200, json(room))
            }
        }
    }

    private fun query(raw: String?): JsonObject = JsonObject().apply {
        raw?.split("&")?.filter { it.contains("=") }?.forEach {
            val (key, value) = it.split("=", limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") }
            addProperty(key, value)
        }
    }

    private fun bosses() = read("bosses.json").onEach {
        val boss = it.asJsonObject
        boss.addProperty("url", "${baseUrl}images/${boss["id"]}-${boss["form"].asString}-${boss["tier"]}.png")
    }

    private fun openRooms() = rooms.filter { it.expire > now() }

    private fun system() = JsonObject().apply {
        val open = openRooms().size
        addProperty("status", if (open > roomLimit) "busy" else "normal")
        addProperty("room", open)
        addProperty("online", lastSeen.values.count { now() - it < 300 })
        addProperty("message", if (open > roomLimit) "More rooms are open than usual: joining may take longer." else "")
    }

    // The trainer on record; no trainer here is premium.
    private fun profile(token: String) = trainers.getValue(token).asJsonObject.deepCopy().apply {
        remove("token")
        addProperty("premium", 0)
        addProperty("pendingVerification", token in pending)
    }

    private fun json(room: Room) = JsonObject().apply {
        addProperty("id", room.id)
        addProperty("pokemonId", room.pokemonId)
        addProperty("pokemonForm", room.pokemonForm)
        addProperty("tier", room.tier)
        addProperty("team", room.team)
        add("host", profile(room.host))
        add("participants", JsonArray().apply { room.participants.forEach { add(profile(it)) } })
        addProperty("numberOfParticipants", room.participants.size)
        addProperty("capacity", CAPACITY)
        addProperty("started", if (room.started) 1 else 0)
        addProperty("expire", room.expire)
        addProperty("requirePremium", if (room.requirePremium) 1 else 0)
        addProperty("hostPremium", 0)
        addProperty("hostLevel", profile(room.host)["trainerLevel"].asInt)
        addProperty("minLevel", room.minLevel)
    }

    // A kept screenshot passes when it is a real PNG or JPEG.
    private fun isImage(bytes: ByteArray?): Boolean {
        if (bytes == null || bytes.size < 4) return false
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())
        val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte())
        return bytes.copyOf(4).contentEquals(png) || bytes.copyOf(3).contentEquals(jpeg)
    }

    private fun error(message: String) = JsonObject().apply { addProperty("error", message) }

    private fun reply(exchange: HttpExchange, status: Int, body: Any) = reply(exchange, status,
        gson.toJson(body).toByteArray(), "application/json")

    private fun reply(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val CAPACITY = 20
    }
}
