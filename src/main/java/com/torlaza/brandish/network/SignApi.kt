/*
 * Creates, lists and deletes map signs through JSON endpoints under one URL root, using one shared
 * OkHttp client whose blocking calls must run off the main thread. createSign and getSigns turn
 * any exception into false or an empty list. deleteSign lets failures propagate and judges success
 * by HTTP status alone. The owner is identified by the user_key field in the request body, not by
 * a header.
 */
package com.torlaza.brandish.network

import android.util.Log
import com.torlaza.brandish.map.objects.MapSign
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object SignApi {

    /**
     * This getter passes the root through serverUrl on each call.
     */
    private val BASE_URL get() = serverUrl("https://game.example/api/map")

    private val client = OkHttpClient()
    private val jsonType = "application/json".toMediaType()

    fun createSign(
        latitude: Double,
        longitude: Double,
        message: String?,
        userKey: String
    ): Boolean {
        return try {
            // A null message leaves the key out of the JSON, because org.json removes a mapping
            // when put is given null.
            val json = JSONObject()
                .put("lat", latitude)
                .put("lon", longitude)
                .put("message", message)
                .put("user_key", userKey)
                .toString()

            val request = Request.Builder()
                .url("$BASE_URL/create_sign.php")
                .post(json.toRequestBody(jsonType))
                .build()

            client.newCall(request).execute().use { response ->
                val body = response.body?.string()

                Log.d("DW", "Create sign response: ${response.code}")
                Log.d("DW", "Create sign body: $body")

                // Success needs a 2xx status, a non-blank body and an explicit success value of
                // true. The body can be read only once, so it is stored before the check to allow
                // logging.
                if (!response.isSuccessful || body.isNullOrBlank()) return false

                val root = JSONObject(body)
                root.optBoolean("success", false)
            }

        } catch (e: Exception) {
            Log.e("DW", "Create sign failed", e)
            false
        }
    }

    fun getSigns(): List<MapSign> {
        Log.d("DW", "ENTERED getSigns()")

        // The request is built outside the try, so an invalid URL from serverUrl throws to the
        // caller instead of yielding an empty list.
        val request = Request.Builder()
            .url("$BASE_URL/get_signs.php")
            .get()
            .build()

        try {
            Log.d("DW", "Building request")

            client.newCall(request).execute().use { response ->

                Log.d("DW", "Response code: ${response.code}")

                if (!response.isSuccessful) {
                    Log.d("DW", "Response NOT successful")
                    return emptyList()
                }

                val body = response.body?.string()
                Log.d("DW", "Body: $body")

                if (body == null) {
                    Log.d("DW", "Body was null")
                    return emptyList()
                }

                val root = JSONObject(body)
                Log.d("DW", "Success field: ${root.optBoolean("success")}")

                if (!root.optBoolean("success")) {
                    Log.d("DW", "API returned success=false")
                    return emptyList()
                }

                if (!root.optBoolean("success")) return emptyList()

                val array = root.getJSONArray("signs")
                val signs = mutableListOf<MapSign>()

                for (i in 0 until array.length()) {
                    // id, latitude, longitude and message are required and throw when absent, and
                    // the catch below then empties the whole result. optString gives an empty
                    // owner key when owner_user_key is missing.
                    val obj = array.getJSONObject(i)

                    signs.add(
                        MapSign(
                            id = obj.getString("id"),
                            latitude = obj.getDouble("latitude"),
                            longitude = obj.getDouble("longitude"),
                            message = obj.getString("message"),
                            ownerUserKey = obj.optString("owner_user_key")
                        )
                    )
                }
                Log.d("DW", "Response code: ${response.code}")

                return signs
            }
        } catch (e: Exception) {
            Log.e("DW", "Request failed2", e)
        }

        // This is reached only after the catch has run.
        return emptyList()
    }

    fun deleteSign(signId: String, userKey: String): Boolean {
        val json = JSONObject()
            .put("sign_id", signId)
            .put("user_key", userKey)
            .toString()

        val request = Request.Builder()
            .url("$BASE_URL/delete_sign.php")
            .post(json.toRequestBody(jsonType))
            .build()

        // Only the status code decides the result. The body is never read, and an IOException is
        // not caught here.
        client.newCall(request).execute().use { response ->
            return response.isSuccessful
        }
    }
}
