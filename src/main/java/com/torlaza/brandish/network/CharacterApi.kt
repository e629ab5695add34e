/*
 * Wraps the game server's character endpoints in blocking calls that each return a
 * CharacterApiResult. Public methods build a JSON body, or none, and hand off to post or get.
 * Those attach the session token as a Bearer header, run the call on the shared client and log the
 * raw reply. On a 2xx status they parse the same set of fields whatever the endpoint. The parsing
 * helpers turn the characters, character and classes keys into typed values, and any exception
 * becomes a failed result instead of being thrown.
 */
package com.torlaza.brandish.network

import android.util.Log
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object CharacterApi {

    /**
     * A getter rather than a stored value, so serverUrl is called again each time a request URL is
     * built; endpoints add a trailing slash, e.g. BASE_URL/get_classes.php/.
     */
    private val BASE_URL get() = serverUrl("https://game.example/api/character")

    /**
     * One client for every call, so its connection pool is reused across requests.
     */
    private val client = OkHttpClient()

    // API REQUESTS /////////////////////////////////////////////////
    fun randomName(sessionToken: String): CharacterApiResult {
        // Sends an empty JSON object, and the reply's name key is read back into suggestedName.
        return post(
            sessionToken = sessionToken,
            endpoint = "random_name.php/",
            json = JSONObject()
        )
    }

    fun checkName(
        sessionToken: String,
        name: String
    ): CharacterApiResult {
        val json = JSONObject()
            .put("character_name", name)

        return post(
            sessionToken = sessionToken,
            endpoint = "check_name.php/",
            json = json
        )
    }

    fun createCharacter(
        sessionToken: String,
        name: String,
        classId: Int,
        appearanceJson: String,
        birthZodiac: String,
        birthDay: Int
    ): CharacterApiResult {
        // appearanceJson is put in as a string value, so it travels escaped inside the body rather
        // than as a nested object.
        val json = JSONObject()
            .put("character_name", name)
            .put("class_id", classId)
            .put("appearance_json", appearanceJson)
            .put("birth_zodiac", birthZodiac)
            .put("birth_day", birthDay)

        return post(
            sessionToken = sessionToken,
            endpoint = "create_character.php/",
            json = json
        )
    }

    fun deleteCharacter(
        sessionToken: String,
        characterId: Int
    ): CharacterApiResult {
        val json = JSONObject()
            .put("character_id", characterId)

        return post(
            sessionToken = sessionToken,
            endpoint = "delete_character.php/",
            json = json
        )
    }

    fun getCharacter(
        sessionToken: String
    ): CharacterApiResult {
        return get(
            sessionToken = sessionToken,
            endpoint = "get_character.php/"
        )
    }

    fun getClasses(
        sessionToken: String
    ): CharacterApiResult {
        return get(
            sessionToken = sessionToken,
            endpoint = "get_classes.php/"
        )
    }

    fun getCharacterList(
        sessionToken: String
    ): CharacterApiResult {
        // The reply's characters array fills CharacterApiResult.characters; if max_slots or
        // unlocked_slots are missing, they fall back to 4 and 2.
        return get(
            sessionToken = sessionToken,
            endpoint = "get_profiles.php/"
        )
    }

    // HANDLE API RESPONSES ///////////////////////////////////////////
    private fun get(
        sessionToken: String,
        endpoint: String
    ): CharacterApiResult {
        // Catches any exception from the network, a malformed body or a required key missing
        // during parsing, and turns it into success=false with its message.
        return try {
            val request = Request.Builder()
                .url("$BASE_URL/$endpoint")
                .addHeader("Authorization", "Bearer $sessionToken")
                .get()
                .build()

            // execute() blocks the calling thread until the reply arrives; use closes the response
            // even when the early return below leaves the block.
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()

                Log.d("DW_CHARACTER_RAW", "$endpoint response (Code ${response.code}): $body")

                // Non-2xx codes stop here, before parsing, and keep the body in the error text,
                // e.g. "HTTP 401: " followed by whatever the server sent.
                if (!response.isSuccessful) {
                    return CharacterApiResult(
                        success = false,
                        error = "HTTP ${response.code}: $body"
                    )
                }

                // An empty or non-JSON body throws here and lands in the catch block.
                val root = JSONObject(body)

                // Every field is read whatever the endpoint. Keys missing from the reply fall back
                // to empty lists, null or the slot defaults, so callers should look only at the
                // fields their call fills.
                CharacterApiResult(
                    success = root.optBoolean("success"),
                    character = parseCharacter(root),
                    characters = parseCharacterList(root),
                    maxSlots = root.optInt("max_slots", 4),
                    unlockedSlots = root.optInt("unlocked_slots", 2),
                    classes = parseClasses(root),
                    suggestedName = root.optString("name", null),
                    available = if (root.has("available")) root.optBoolean("available") else null,
                    error = root.optString("error", null)
                )
            }
        } catch (e: Exception) {
            Log.e("DW_CHARACTER", "Character API GET failed", e)

            CharacterApiResult(
                success = false,
                error = e.message
            )
        }
    }

    private fun post(
        sessionToken: String,
        endpoint: String,
        json: JSONObject
    ): CharacterApiResult {
        // Same flow as get, except that the JSON is serialized once and sent as a UTF-8 JSON body.
        return try {
            val mediaType = "application/json; charset=utf-8".toMediaType()

            val requestBody = json.toString().toRequestBody(mediaType)

            val request = Request.Builder()
                .url("$BASE_URL/$endpoint")
                .addHeader("Authorization", "Bearer $sessionToken")
                .post(requestBody)
                .build()

            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()

                Log.d("DW_CHARACTER_RAW", "$endpoint response (Code ${response.code}): $body")

                if (!response.isSuccessful) {
                    return CharacterApiResult(
                        success = false,
                        error = "HTTP ${response.code}: $body"
                    )
                }

                val root = JSONObject(body)

                // available stays null unless the key exists, so a name check's answer can be told
                // apart from a reply that never mentions it; success reads false when its key is
                // missing.
                CharacterApiResult(
                    success = root.optBoolean("success"),
                    character = parseCharacter(root),
                    characters = parseCharacterList(root),
                    maxSlots = root.optInt("max_slots", 4),
                    unlockedSlots = root.optInt("unlocked_slots", 2),
                    classes = parseClasses(root),
                    suggestedName = root.optString("name", null),
                    available = if (root.has("available")) root.optBoolean("available") else null,
                    error = root.optString("error", null)
                )
            }
        } catch (e: Exception) {
            Log.e("DW_CHARACTER", "Character API failed", e)

            CharacterApiResult(
                success = false,
                error = e.message
            )
        }
    }

    // PARSING STUFF ///////////////////////////////////////////
    private fun parseCharacterList(root: JSONObject): List<CharacterListItem> {
        // A missing or JSON-null characters key gives an empty list rather than an error.
        if (!root.has("characters") || root.isNull("characters")) {
            return emptyList()
        }

        val arr = root.getJSONArray("characters")
        val result = mutableListOf<CharacterListItem>()

        for (i in 0 until arr.length()) {
            // getJSONObject and getInt throw on a non-object entry or a missing id, which fails
            // the whole call rather than skipping one item.
            val obj = arr.getJSONObject(i)

            // equipped_items is kept as JSON text, or null when it is absent or not an object.
            // Other missing strings become empty text, except appearance and last played time,
            // which become null.
            result.add(
                CharacterListItem(
                    id = obj.getInt("id"),
                    slotIndex = obj.optInt("slot_index"),
                    name = obj.optString("character_name"),
                    level = obj.optInt("level", 1),
                    classId = obj.optInt("class_id"),
                    classKey = obj.optString("class_key"),
                    classNameKey = obj.optString("class_display_name_key"),
                    classDescriptionKey = obj.optString("class_description_key"),
                    classIconSpriteKey = obj.optString("class_icon_sprite_key"),
                    appearanceJson = obj.optString("appearance_json", null),
                    equippedItemsJson = obj.optJSONObject("equipped_items")?.toString(),
                    lastPlayedAt = obj.optString("last_played_at", null)
                )
            )
        }

        return result
    }

    private fun parseCharacter(root: JSONObject): AuthApi.CharacterResult? {
        // Returns null when the reply has no character, leaving the field unset for endpoints that
        // don't send one.
        if (!root.has("character") || root.isNull("character")) return null

        val obj = root.getJSONObject("character")

        // Missing stats fall back to starter values: level 1, 0 xp and gold, 5 in each attribute,
        // 20 hp and 2 base damage.
        return AuthApi.CharacterResult(
            id = obj.getInt("id"),
            characterName = obj.optString("character_name", null),

            level = obj.optInt("level", 1),
            xp = obj.optInt("xp", 0),
            gold = obj.optInt("gold", 0),

            classDisplayNameKey = obj.optString("class_display_name_key", null),
            classDescriptionKey = obj.optString("class_description_key", null),
            classIconSpriteKey = obj.optString("class_icon_sprite_key", null),
            statProfileId = if (obj.has("stat_profile_id") && !obj.isNull("stat_profile_id")) {
                // Reached only when the key holds a non-null value, so a JSON null maps to null
                // instead of 0.
                obj.optInt("stat_profile_id")
            } else null,

            strength = obj.optInt("strength", 5),
            dexterity = obj.optInt("dexterity", 5),
            vitality = obj.optInt("vitality", 5),
            intelligence = obj.optInt("intelligence", 5),

            maxHp = obj.optInt("max_hp", 20),
            currentHp = obj.optInt("current_hp", 20),
            baseDamage = obj.optInt("base_damage", 2)
        )
    }

    private fun parseClasses(root: JSONObject): List<CharacterClassResult> {
        // A missing or JSON-null classes key gives an empty list.
        if (!root.has("classes") || root.isNull("classes")) return emptyList()

        val arr = root.getJSONArray("classes")
        val result = mutableListOf<CharacterClassResult>()

        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            // Each class needs a stat_profile object holding a weights object; if either is
            // missing, this throws and fails the whole call. Missing weights read as 0.
            val profileObj = obj.getJSONObject("stat_profile")
            val weightsObj = profileObj.getJSONObject("weights")

            val statWeights = StatWeights(
                strength = weightsObj.optInt("strength"),
                vitality = weightsObj.optInt("vitality"),
                dexterity = weightsObj.optInt("dexterity"),
                perception = weightsObj.optInt("perception"),
                intelligence = weightsObj.optInt("intelligence"),
                charisma = weightsObj.optInt("charisma")
            )

            val statProfile = StatProfile(
                id = profileObj.getInt("id"),
                profileKey = profileObj.optString("profile_key"),
                displayNameKey = profileObj.optString("display_name_key"),
                weights = statWeights
            )

            // class_category defaults to Core and sort_order to 100 when the server omits them.
            val classResult = CharacterClassResult(
                id = obj.getInt("id"),
                classKey = obj.optString("class_key"),
                displayNameKey = obj.optString("display_name_key"),
                descriptionKey = obj.optString("description_key"),
                iconSpriteKey = obj.optString("icon_sprite_key"),
                classCategory = obj.optString("class_category", "Core"),
                sortOrder = obj.optInt("sort_order", 100),
                statProfile = statProfile
            )

            result.add(classResult)
        }

        return result
    }
}
