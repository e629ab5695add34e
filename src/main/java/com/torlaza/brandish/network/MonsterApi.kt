/*
 * Wraps the backend's monster endpoints: listing map monsters, deleting one, applying damage, and
 * asking the server to spawn monsters near a position. Every method builds a blocking request on
 * the shared client, logs the raw body, then rejects non-2xx statuses and bodies not starting with
 * "{" before parsing JSON. Failures never throw: listing returns an empty list, delete and spawn
 * return false, and damage returns a DamageResult carrying an error text. Only getMonsters sends
 * no session token; the others send it as a bearer header.
 */
package com.torlaza.brandish.network

import android.util.Log
import com.torlaza.brandish.map.objects.MapMonster
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object MonsterApi {

    private val client = OkHttpClient()

    private val BASE_URL get() = serverUrl("https://game-backend.example/api/map")
    /**
     * Returns an empty list on any failure, so callers cannot tell "no monsters" from a failed
     * request.
     */
    fun getMonsters(): List<MapMonster> {
        return try {
            val request = Request.Builder()
                .url("$BASE_URL/get_monsters.php")
                .get()
                .build()
            client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: return emptyList()
                Log.d("DW_MONSTER_RAW", body)

                if (!response.isSuccessful) return emptyList()
                if (!body.trim().startsWith("{")) return emptyList()

                val json = JSONObject(body)
                if (!json.optBoolean("success")) return emptyList()

                // getJSONArray and the getX calls below throw when a key is missing, and the catch
                // then discards the whole list, so one malformed entry empties the result.
                val monstersArr = json.getJSONArray("monsters")
                val out = ArrayList<MapMonster>()
                for (i in 0 until monstersArr.length()) {
                    val o = monstersArr.getJSONObject(i)
                    out.add(
                        MapMonster(
                            id = o.getString("id"),
                            monsterType = o.getString("monster_type"),
                            latitude = o.getDouble("latitude"),
                            longitude = o.getDouble("longitude"),
                            hp = o.getInt("hp"),
                            goldReward = o.getInt("gold_reward")
                        )
                    )
                }
                out
            }
        } catch (e: Exception) {
            Log.e("DW", "getMonsters crashed", e)
            emptyList()
        }
    }

    /**
     * Returns the server's "success" flag only for a 2xx JSON reply; a missing flag reads as
     * false.
     */
    fun deleteMonster(sessionToken: String, monsterId: String): Boolean {
        return try {
            val body = JSONObject()
                .put("monster_id", monsterId)
                .toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())

            val request = Request.Builder()
                .url("$BASE_URL/delete_monsters.php")
                .addHeader("Authorization", "Bearer $sessionToken")
                .post(body)
                .build()

            client.newCall(request).execute().use { response ->
                val raw = response.body?.string() ?: return false
                Log.d("DW_MONSTER_DELETE_RAW", raw)
                if (!response.isSuccessful) return false
                if (!raw.trim().startsWith("{")) return false
                JSONObject(raw).optBoolean("success")
            }
        } catch (e: Exception) {
            Log.e("DW", "deleteMonster crashed", e)
            false
        }
    }

    /**
     * damage defaults to 1. Unlike the other calls, a 2xx JSON reply is returned field by field
     * even when its "success" is false, so callers must check success themselves.
     */
    fun damageMonster(
        sessionToken: String,
        monsterId: String,
        damage: Int = 1
    ): DamageResult {
        return try {
            val body = JSONObject()
                .put("monster_id", monsterId)
                .put("damage", damage)
                .toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())

            val request = Request.Builder()
                .url("$BASE_URL/damage_monster.php")
                .addHeader("Authorization", "Bearer $sessionToken")
                .post(body)
                .build()

            // A null body ends the function at once with an error result; the inline use block
            // still closes the response.
            client.newCall(request).execute().use { response ->
                val raw = response.body?.string() ?: return DamageResult(false, error = "Empty response")
                Log.d("DW_MONSTER_DAMAGE_RAW", raw)

                if (!response.isSuccessful) {
                    return DamageResult(false, error = "HTTP ${response.code}: $raw")
                }
                if (!raw.trim().startsWith("{")) {
                    return DamageResult(false, error = "Non-JSON response")
                }

                val json = JSONObject(raw)

                // Parse rewards if present
                val parsedRewards = if (json.has("rewards") && !json.isNull("rewards")) {
                    val rew = json.getJSONObject("rewards")
                    CombatRewards(
                        xpAwarded = rew.optInt("xp_awarded", 0),
                        goldAwarded = rew.optInt("gold_awarded", 0),
                        leveledUp = rew.optBoolean("leveled_up", false),
                        oldLevel = rew.optInt("old_level", 1),
                        newLevel = rew.optInt("new_level", 1),
                        xp = rew.optInt("xp", 0),
                        gold = rew.optInt("gold", 0),
                        xpNeeded = rew.optInt("xp_needed", 100)
                    )
                } else null

                // optInt gives 0 for absent hp fields, and optString("error", null) leaves error
                // null when the server sends none.
                DamageResult(
                    success = json.optBoolean("success"),
                    monsterId = json.optString("monster_id"),
                    oldHp = json.optInt("old_hp"),
                    newHp = json.optInt("new_hp"),
                    killed = json.optBoolean("killed"),
                    goldReward = json.optInt("gold_reward"),
                    error = json.optString("error", null),
                    rewards = parsedRewards
                )
            }
        } catch (e: Exception) {
            // e.message can be null, so the returned error can be null here too.
            Log.e("DW", "damageMonster crashed", e)
            DamageResult(false, error = e.message)
        }
    }

    /**
     * Returns true only if the server answers 2xx with JSON whose "success" is true; no other
     * field of the reply is read, so the spawned monsters are not returned here.
     */
    fun spawnMonsters(
        sessionToken: String,
        latitude: Double,
        longitude: Double
    ): Boolean {

        return try {

            val body = JSONObject()
                .put("latitude", latitude)
                .put("longitude", longitude)
                .toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())

            val request = Request.Builder()
                .url("$BASE_URL/spawn_monster.php")
                .addHeader("Authorization", "Bearer $sessionToken")
                .post(body)
                .build()

            client.newCall(request).execute().use { response ->
                val raw = response.body?.string() ?: return false

                Log.d("DW_MONSTER_SPAWN_RAW", raw)

                if (!response.isSuccessful) return false
                if (!raw.trim().startsWith("{")) return false

                JSONObject(raw).optBoolean("success")
            }

        } catch (e: Exception) {
            Log.e("DW", "spawnMonsters crashed", e)
            false
        }
    }
}
