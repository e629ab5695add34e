/*
 * Stand-in for the game's server, used by tests and runs; the real server is not part of this
 * project. It answers, on 127.0.0.1, every path that the clients in network/ and UpdateApi.kt
 * call, with state kept in memory and computed from the requests. Point the app at it by setting
 * the JVM system property brandish.server to the base URL that start() returns.
 */
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.InetSocketAddress
import java.time.Instant
import java.util.UUID
import kotlin.math.abs
import kotlin.math.floor
import kotlin.random.Random

/** [latestVersionCode] is what latest_version.php reports (the app is version code 5). */
class GameServerStub(
    private val latestVersionCode: Int = 5,
    private val forceUpdate: Boolean = false
) {
    private class Refused(val code: Int, message: String) : Exception(message)

    /** Level, XP and gold; a user earns them while it has no character. */
    private open class Progress {
        var level = 1
        var xp = 0
        var gold = 0
    }

    private class User(val id: Int) : Progress() {
        var email = ""
        var displayName: String? = null
        var avatarUrl: String? = null
        val characters = mutableListOf<Character>()
        var position: Pair<Double, Double>? = null
    }

    private class Character(
        val id: Int, val slot: Int, val name: String, val cls: CharacterClass, val appearanceJson: String,
        val birthZodiac: String, val birthDay: Int, val createdAt: String
    ) : Progress()

    /** weights: strength, vitality, dexterity, perception, intelligence, charisma, in percent. */
    private class CharacterClass(
        val id: Int, val key: String, val icon: String, val category: String,
        val profileId: Int, val profileKey: String, val weights: List<Int>
    )

    private class Monster(val id: String, val type: String, val lat: Double, val lon: Double, var hp: Int, val gold: Int, val xp: Int)

    private class Sign(val id: String, val lat: Double, val lon: Double, val message: String, val owner: String)

    private val classes = listOf(
        CharacterClass(1, "warrior", "WarriorClassIcon", "Martial", 1, "warrior", listOf(30, 25, 15, 10, 5, 15)),
        CharacterClass(2, "knight", "KnightClassIcon", "Martial", 2, "tank", listOf(20, 35, 10, 10, 5, 20)),
        CharacterClass(3, "rogue", "RogueClassIcon", "Cunning", 3, "rogue", listOf(15, 15, 35, 20, 5, 10)),
        CharacterClass(4, "ranger", "RangerClassIcon", "Cunning", 4, "ranged", listOf(10, 15, 30, 30, 5, 10)),
        CharacterClass(5, "mage", "MageClassIcon", "Arcane", 5, "mage", listOf(5, 10, 10, 20, 45, 10)),
        CharacterClass(6, "priest", "PriestClassIcon", "Divine", 6, "healer", listOf(5, 20, 5, 15, 25, 30))
    )

    /** Monster kinds: type, hit points, gold; a kill pays ten XP per hit point. */
    private val monsterKinds = listOf(Triple("goblin_warrior", 3, 2), Triple("hobgoblin_warpriest", 4, 4), Triple("orc_warrior", 5, 6))

    private val syllables = listOf("al", "bar", "cor", "dun", "el", "fen", "gar", "hal", "ith", "kor", "lun", "mor", "nar", "or", "quel", "ran", "sil", "tor", "ul", "var", "wyn", "zan")

    private val usersBySub = LinkedHashMap<String, User>()
    private val sessions = HashMap<String, User>()
    private val monsters = LinkedHashMap<String, Monster>()
    private val signs = LinkedHashMap<String, Sign>()
    private val ecosystems = HashMap<String, Int>()
    private var nextId = 1
    private var server: HttpServer? = null
    private var baseUrl = ""

    /** Starts on a free port of 127.0.0.1 and returns its base URL, e.g. "http://127.0.0.1:40123". */
    fun start(): String {
        // No executor is set, so one thread answers every request in turn and the state needs no lock.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange -> respond(exchange) }
        http.start()
        server = http
        baseUrl = "http://127.0.0.1:${http.address.port}"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun respond(exchange: HttpExchange) {
        val (code, reply) = try {
            200 to answer(exchange.requestURI.path.trimEnd('/'), exchange)
        } catch (e: Refused) {
            e.code to JSONObject().put("success", false).put("error", e.message)
        } catch (e: JSONException) {
            400 to JSONObject().put("success", false).put("error", "Bad request: ${e.message}")
        }
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun answer(path: String, exchange: HttpExchange): JSONObject {
        val body by lazy { JSONObject(exchange.requestBody.readBytes().decodeToString().ifBlank { "{}" }) }
        // Only a token this server issued is accepted.
        val user by lazy {
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            token?.let { sessions[it] } ?: throw Refused(401, "Invalid or missing session token")
        }
        return when (path) {
            "/api/auth/google_login.php" -> googleLogin(body)
            "/api/auth/validate_session.php" -> userReply(user)

            "/api/character/random_name.php" -> user.let { ok().put("name", randomName()) }
            "/api/character/check_name.php" -> user.let { checkName(body.optString("character_name").trim()) }
            "/api/character/create_character.php" -> createCharacter(user, body)
            "/api/character/delete_character.php" -> {
                val id = body.getInt("character_id")
                if (!user.characters.removeIf { it.id == id }) throw Refused(404, "Character not found")
                ok()
            }
            "/api/character/get_character.php" ->
                ok().put("character", characterJson(user.characters.minByOrNull { it.slot } ?: throw Refused(404, "No character")))
            "/api/character/get_classes.php" -> user.let { ok().put("classes", JSONArray(classes.map(::classJson))) }
            "/api/character/get_profiles.php" -> ok()
                .put("characters", JSONArray(user.characters.sortedBy { it.slot }.map(::characterJson)))
                .put("max_slots", MAX_SLOTS)
                .put("unlocked_slots", UNLOCKED_SLOTS)

            "/api/player/update_location.php" -> {
                user.position = body.getDouble("latitude") to body.getDouble("longitude")
                ok()
            }
            "/api/player/get_players.php" -> ok().put("players", JSONArray(usersBySub.values.mapNotNull { u ->
                u.position?.let { (lat, lon) -> JSONObject().put("user_key", "user_${u.id}").put("latitude", lat).put("longitude", lon) }
            }))

            "/api/map/create_sign.php" -> createSign(body)
            "/api/map/get_signs.php" -> ok().put("signs", JSONArray(signs.values.map {
                JSONObject().put("id", it.id).put("latitude", it.lat).put("longitude", it.lon)
                    .put("message", it.message).put("owner_user_key", it.owner)
            }))
            "/api/map/delete_sign.php" -> {
                val sign = signs[body.optString("sign_id")] ?: throw Refused(404, "Sign not found")
                if (sign.owner != body.optString("user_key")) throw Refused(403, "Only the sign's owner may delete it")
                signs.remove(sign.id)
                ok()
            }

            "/api/map/get_monsters.php" -> ok().put("monsters", JSONArray(monsters.values.map {
                JSONObject().put("id", it.id).put("monster_type", it.type).put("latitude", it.lat)
                    .put("longitude", it.lon).put("hp", it.hp).put("gold_reward", it.gold)
            }))
            "/api/map/spawn_monster.php" -> user.let { spawnMonsters(body.getDouble("latitude"), body.getDouble("longitude")) }
            "/api/map/damage_monster.php" -> damageMonster(user, body.getString("monster_id"), body.optInt("damage", 1))
            "/api/map/delete_monsters.php" -> user.let {
                monsters.remove(body.getString("monster_id")) ?: throw Refused(404, "Monster not found")
                ok()
            }

            "/api/ecosystem/ensure_ecosystem.php" -> user.let {
                val lat = body.getDouble("latitude")
                val lon = body.getDouble("longitude")
                val tileKey = "tile_${floor(lat / TILE_DEGREES).toLong()}_${floor(lon / TILE_DEGREES).toLong()}"
                val created = tileKey !in ecosystems
                ok().put("ecosystem_id", ecosystems.getOrPut(tileKey) { ecosystems.size + 1 })
                    .put("tile_key", tileKey)
                    .put("created", created)
            }

            "/api/app/latest_version.php" -> ok()
                .put("latest_version_code", latestVersionCode)
                .put("latest_version_name", "build $latestVersionCode")
                .put("apk_url", "$baseUrl/downloads/brandish-$latestVersionCode.apk")
                .put("release_notes", "Version code $latestVersionCode")
                .put("force_update", forceUpdate)

            else -> throw Refused(404, "No such endpoint: $path")
        }
    }

    private fun ok() = JSONObject().put("success", true)

    private fun googleLogin(body: JSONObject): JSONObject {
        val sub = body.optString("google_sub")
        if (sub.isBlank() || body.optString("id_token").isBlank()) throw Refused(401, "Google sign-in refused")
        val user = usersBySub.getOrPut(sub) { User(usersBySub.size + 1) }
        user.email = body.optString("email")
        user.displayName = body.optString("display_name", null)
        user.avatarUrl = body.optString("avatar_url", null)
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        return userReply(user).put("session_token", token)
    }

    private fun userReply(user: User) = ok()
        .put("user", JSONObject().put("id", user.id).put("email", user.email)
            .put("display_name", user.displayName).put("avatar_url", user.avatarUrl))
        .put("has_character", user.characters.isNotEmpty())

    private fun nameInUse(name: String) =
        usersBySub.values.any { u -> u.characters.any { it.name.equals(name, ignoreCase = true) } }

    private fun checkName(name: String): JSONObject {
        val error = when {
            name.isEmpty() -> "Enter a name"
            nameInUse(name) -> "Name is already taken"
            else -> null
        }
        return ok().put("available", error == null).put("error", error)
    }

    private fun randomName(): String = generateSequence {
        List(Random.nextInt(2, 4)) { syllables.random() }.joinToString("").replaceFirstChar(Char::uppercaseChar)
    }.first { !nameInUse(it) }

    private fun createCharacter(user: User, body: JSONObject): JSONObject {
        val name = body.optString("character_name").trim()
        if (name.isEmpty() || nameInUse(name)) throw Refused(409, "Name is not available")
        val cls = classes.find { it.id == body.optInt("class_id") } ?: throw Refused(400, "Unknown class")
        val slot = (0 until UNLOCKED_SLOTS).firstOrNull { s -> user.characters.none { it.slot == s } }
            ?: throw Refused(409, "No free character slot")
        val character = Character(
            nextId++, slot, name, cls, body.optString("appearance_json", "{}"),
            body.optString("birth_zodiac"), body.optInt("birth_day"), Instant.now().toString()
        )
        user.characters += character
        return ok().put("character", characterJson(character))
    }

    /** The character that earns rewards: the one in the lowest slot, or the user while it has none. */
    private fun active(user: User): Progress = user.characters.minByOrNull { it.slot } ?: user

    private fun characterJson(c: Character): JSONObject {
        // Stats grow with the level along the class's weights.
        val (strength, vitality, dexterity, _, intelligence) = c.cls.weights.map { 3 + it * c.level / 10 }
        return JSONObject()
            .put("id", c.id).put("slot_index", c.slot).put("character_name", c.name)
            .put("level", c.level).put("xp", c.xp).put("gold", c.gold)
            .put("class_id", c.cls.id).put("class_key", c.cls.key)
            .put("class_display_name_key", "class_name_${c.cls.key}")
            .put("class_description_key", "class_description_${c.cls.key}")
            .put("class_icon_sprite_key", c.cls.icon)
            .put("stat_profile_id", c.cls.profileId)
            .put("strength", strength).put("dexterity", dexterity)
            .put("vitality", vitality).put("intelligence", intelligence)
            .put("max_hp", 10 + 2 * vitality).put("current_hp", 10 + 2 * vitality).put("base_damage", 1 + strength / 4)
            .put("appearance_json", c.appearanceJson).put("equipped_items", equippedItems(c.appearanceJson))
            .put("birth_zodiac", c.birthZodiac).put("birth_day", c.birthDay)
            .put("last_played_at", c.createdAt)
    }

    /** A new character wears what its appearance's equipped_<slot> keys name, keyed by slot. */
    private fun equippedItems(appearanceJson: String): JSONObject {
        val appearance = JSONObject(appearanceJson)
        val items = JSONObject()
        for (key in appearance.keys()) if (key.startsWith("equipped_")) {
            items.put(key.removePrefix("equipped_"), JSONObject().put("item_key", appearance.getString(key)))
        }
        return items
    }

    private fun classJson(c: CharacterClass): JSONObject {
        val names = listOf("strength", "vitality", "dexterity", "perception", "intelligence", "charisma")
        val weights = JSONObject()
        names.zip(c.weights).forEach { (name, weight) -> weights.put(name, weight) }
        return JSONObject()
            .put("id", c.id).put("class_key", c.key)
            .put("display_name_key", "class_name_${c.key}")
            .put("description_key", "class_description_${c.key}")
            .put("icon_sprite_key", c.icon)
            .put("class_category", c.category)
            .put("sort_order", c.id * 10)
            .put("stat_profile", JSONObject().put("id", c.profileId).put("profile_key", c.profileKey)
                .put("display_name_key", "class_profile_name_${c.profileKey}").put("weights", weights))
    }

    /** Tops the monsters within SPAWN_RADIUS degrees of the position up to MONSTERS_NEAR. */
    private fun spawnMonsters(lat: Double, lon: Double): JSONObject {
        val near = monsters.values.count { abs(it.lat - lat) <= SPAWN_RADIUS && abs(it.lon - lon) <= SPAWN_RADIUS }
        val spawned = (MONSTERS_NEAR - near).coerceAtLeast(0)
        repeat(spawned) {
            val (type, hp, gold) = monsterKinds.random()
            val id = "m${nextId++}"
            monsters[id] = Monster(
                id, type, lat + Random.nextDouble(-SPAWN_RADIUS, SPAWN_RADIUS),
                lon + Random.nextDouble(-SPAWN_RADIUS, SPAWN_RADIUS), hp, gold, hp * 10
            )
        }
        return ok().put("spawned", spawned)
    }

    private fun damageMonster(user: User, id: String, damage: Int): JSONObject {
        val monster = monsters[id] ?: throw Refused(404, "Monster not found")
        val oldHp = monster.hp
        monster.hp = (oldHp - damage.coerceAtLeast(0)).coerceAtLeast(0)
        val killed = monster.hp == 0
        val reply = ok().put("monster_id", id).put("old_hp", oldHp).put("new_hp", monster.hp)
            .put("killed", killed).put("gold_reward", if (killed) monster.gold else 0)
        if (!killed) return reply
        monsters.remove(id)
        val progress = active(user)
        val oldLevel = progress.level
        progress.gold += monster.gold
        progress.xp += monster.xp
        while (progress.xp >= xpNeeded(progress.level)) {
            progress.xp -= xpNeeded(progress.level)
            progress.level++
        }
        return reply.put("rewards", JSONObject()
            .put("xp_awarded", monster.xp).put("gold_awarded", monster.gold)
            .put("leveled_up", progress.level > oldLevel).put("old_level", oldLevel).put("new_level", progress.level)
            .put("xp", progress.xp).put("gold", progress.gold).put("xp_needed", xpNeeded(progress.level)))
    }

    private fun xpNeeded(level: Int) = 100 * level

    private fun createSign(body: JSONObject): JSONObject {
        val message = body.optString("message")
        val owner = body.optString("user_key")
        if (message.isBlank() || owner.isBlank()) throw Refused(400, "A sign needs a message and its owner's key")
        val id = "s${nextId++}"
        signs[id] = Sign(id, body.getDouble("lat"), body.getDouble("lon"), message, owner)
        return ok().put("sign_id", id)
    }

    private companion object {
        const val MAX_SLOTS = 4
        const val UNLOCKED_SLOTS = 2
        const val TILE_DEGREES = 0.01
        const val SPAWN_RADIUS = 0.001
        const val MONSTERS_NEAR = 3
    }
}
