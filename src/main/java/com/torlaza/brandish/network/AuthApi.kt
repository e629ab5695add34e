/*
 * Talks to the login server over HTTP and turns its JSON replies into LoginResult values. Both
 * public calls build a request from BASE_URL, run it synchronously on the shared OkHttpClient, and
 * read the body once inside use, so the response is closed on every return path. A non-2xx status,
 * a false or missing success flag, or unreadable JSON each give a LoginResult with success false
 * and an error string. Network failures thrown by execute are not caught here and reach the
 * caller. parseCharacter builds a CharacterResult from a nested character object, filling in
 * defaults for missing fields.
 */
package com.torlaza.brandish.network

import android.util.Log
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * AuthApi: Handles communication with the login server.
 */
object AuthApi {
    /**
     * One client instance is shared by both requests, so they reuse its connection pool.
     */
    private val client = OkHttpClient()
    private val jsonType = "application/json".toMediaType()
    /**
     * A getter rather than a stored value, so serverUrl is called again each time a URL is built.
     */
    private val BASE_URL get() = serverUrl("https://game-server.example/api/auth")

    // Character data as sent by the server
    data class CharacterResult(
        val id: Int,
        val characterName: String?,
        val level: Int,
        val xp: Int,
        val gold: Int,
        val classDisplayNameKey: String?,
        val classDescriptionKey: String?,
        val classIconSpriteKey: String?,
        val statProfileId: Int?,
        val strength: Int,
        val dexterity: Int,
        val vitality: Int,
        val intelligence: Int,
        val maxHp: Int,
        val currentHp: Int,
        val baseDamage: Int
    )

    // Login result including whether a character exists
    data class LoginResult(
        val success: Boolean,
        val userId: Int? = null,
        val email: String? = null,
        val displayName: String? = null,
        val avatarUrl: String? = null,
        val sessionToken: String? = null,
        val hasCharacter: Boolean = false,
        val character: CharacterResult? = null,
        val error: String? = null
    )

    // Helper to parse character data from the server response JSON
    private fun parseCharacter(root: JSONObject): CharacterResult? {
        // Returns null both when the key is absent and when it holds JSON null.
        if (!root.has("character") || root.isNull("character")) return null
        val char = root.getJSONObject("character")
        // Only id is required, because getInt throws if it is missing. Other fields fall back to
        // defaults; for example, a character with no stats comes back at level 1 with 5 in each
        // stat, 20 max and current HP, and 2 base damage.
        return CharacterResult(
            id = char.getInt("id"),
            characterName = char.optString("character_name", null),
            level = char.optInt("level", 1),
            xp = char.optInt("xp", 0),
            gold = char.optInt("gold", 0),
            classDisplayNameKey = char.optString("class_display_name_key", null),
            classDescriptionKey = char.optString("class_description_key", null),
            classIconSpriteKey = char.optString("class_icon_sprite_key", null),
            statProfileId = if (char.has("stat_profile_id") && !char.isNull("stat_profile_id")) char.optInt("stat_profile_id") else null,
            strength = char.optInt("strength", 5),
            dexterity = char.optInt("dexterity", 5),
            vitality = char.optInt("vitality", 5),
            intelligence = char.optInt("intelligence", 5),
            maxHp = char.optInt("max_hp", 20),
            currentHp = char.optInt("current_hp", 20),
            baseDamage = char.optInt("base_damage", 2)
        )
    }

    // Re-validates an existing session token
    fun validateSession(sessionToken: String): LoginResult {
        val url = "$BASE_URL/validate_session.php/"
        val request =
            Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer $sessionToken")
                .get()
                .build()
        // execute blocks until the reply arrives, so on Android this must run off the main thread.
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            Log.d("DW_AUTH", "Validate session response body: $body")

            if (!response.isSuccessful) {
                return LoginResult(false, error = "HTTP ${response.code}: $body")
            }

            return try {
                val root = JSONObject(body)
                // optBoolean defaults to false, so a body without a success key counts as a
                // failure.
                if (!root.optBoolean("success")) {
                    return LoginResult(false, error = root.optString("error", "Session validation failed"))
                }

                // If user is present but JSON null, getJSONObject throws and the catch below turns
                // it into a parsing error.
                val user = if (root.has("user")) root.getJSONObject("user") else null
                val hasChar = root.optBoolean("has_character", false)
                // This reply is not read for a token or character, so the caller's token is passed
                // back unchanged and character stays null. Because optInt and optString fall back
                // to 0 and "", userId is null only when user is absent; a user without an id gives
                // 0.
                LoginResult(
                    success = true,
                    userId = user?.optInt("id"),
                    email = user?.optString("email"),
                    displayName = user?.optString("display_name"),
                    avatarUrl = user?.optString("avatar_url"),
                    sessionToken = sessionToken,
                    hasCharacter = hasChar
                )
            } catch (e: Exception) {
                Log.e("DW_AUTH", "JSON parsing failed for validateSession", e)
                LoginResult(false, error = "Parsing error: ${e.message}")
            }
        }
    }

    // Signs in with a Google ID token and returns the session data
    fun googleLogin(
        idToken: String,
        googleSub: String,
        email: String,
        displayName: String?,
        avatarUrl: String?
    ): LoginResult {
        // put with a null value removes the key, so a null displayName or avatarUrl is left out of
        // the payload rather than sent as JSON null.
        val payload = JSONObject().apply {
            put("id_token", idToken)
            put("google_sub", googleSub)
            put("email", email)
            put("display_name", displayName)
            put("avatar_url", avatarUrl)
        }.toString()

        val url = "$BASE_URL/google_login.php/"
        val request =
            Request.Builder()
                .url(url)
                .post(payload.toRequestBody(jsonType))
                .build()

        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // The body carries the session token, so only the status is logged
            Log.d("DW_AUTH", "Google login response code: ${response.code}")
            // The raw body is kept in the error so the caller can see what the server sent.
            if (!response.isSuccessful) {
                // Return a LoginResult with error details
                return LoginResult(success = false, error = "HTTP ${response.code}: $body")
            }

            return try {
                val root = JSONObject(body)
                if (!root.optBoolean("success")) {
                    return LoginResult(false, error = root.optString("error", "Login failed"))
                }

                val user = if (root.has("user")) root.getJSONObject("user") else null
                // optString returns "" when session_token is missing, so a successful result can
                // carry an empty token rather than null.
                LoginResult(
                    success = true,
                    userId = user?.optInt("id"),
                    email = user?.optString("email"),
                    displayName = user?.optString("display_name"),
                    avatarUrl = user?.optString("avatar_url"),
                    sessionToken = root.optString("session_token"),
                    hasCharacter = root.optBoolean("has_character", false)
                )
            } catch (e: Exception) {
                Log.e("DW_AUTH", "JSON parsing failed for googleLogin", e)
                LoginResult(false, error = "Parsing error: ${e.message}")
            }
        }
    }
}
