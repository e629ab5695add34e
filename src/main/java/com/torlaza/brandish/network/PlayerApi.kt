/*
 * Sends the player's position to the server and fetches player positions through blocking OkHttp
 * calls, so callers must run them off the main thread. updateLocation posts latitude and longitude
 * with a bearer session token and reports only the HTTP status. getPlayers reads a JSON envelope
 * whose success flag gates a players array that is mapped into MapPlayer objects.
 */
package com.torlaza.brandish.network

import android.util.Log
import com.torlaza.brandish.map.objects.MapPlayer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object PlayerApi {

    /**
     * This is a getter, so the root goes through serverUrl again on every request.
     */
    private val BASE_URL get() = serverUrl("https://game.example/api/player")

    private val client = OkHttpClient()
    private val jsonType = "application/json".toMediaType()

    fun updateLocation(
        sessionToken: String,
        latitude: Double,
        longitude: Double
    ): Boolean {
        val json = JSONObject()
            .put("latitude", latitude)
            .put("longitude", longitude)
            .toString()

        val request = Request.Builder()
            .url("$BASE_URL/update_location.php")
            .addHeader("Authorization", "Bearer $sessionToken")
            .post(json.toRequestBody(jsonType))
            .build()

        // Nothing is caught here, so a network IOException reaches the caller instead of becoming
        // false.
        client.newCall(request).execute().use { response ->
            Log.d("DW_PLAYER", "Update location response: ${response.code}")
            return response.isSuccessful
        }
    }

    fun getPlayers(): List<MapPlayer> {
        val request = Request.Builder()
            .url("$BASE_URL/get_players.php")
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return emptyList()

            val body = response.body?.string() ?: return emptyList()
            val root = JSONObject(body)

            // A missing success field reads as false, so only an explicit true goes on to parse
            // the array.
            if (!root.optBoolean("success")) return emptyList()

            val array = root.getJSONArray("players")
            val players = mutableListOf<MapPlayer>()

            for (i in 0 until array.length()) {
                // getString and getDouble throw JSONException on an absent or mistyped field, so
                // one bad entry aborts the whole list.
                val obj = array.getJSONObject(i)
                players.add(
                    MapPlayer(
                        userKey = obj.getString("user_key"),
                        latitude = obj.getDouble("latitude"),
                        longitude = obj.getDouble("longitude")
                    )
                )
            }

            return players
        }
    }
}
