/*
 * Asks the backend to make sure an ecosystem exists for a latitude/longitude pair and turns the
 * reply into an EcosystemResult. ensureEcosystem posts the coordinates as JSON with a bearer token
 * through one shared OkHttpClient. It then checks HTTP status, JSON shape and the "success" flag
 * in that order, returning a failed result with an error text at the first check that fails. Any
 * thrown exception is caught and also becomes a failed result, so callers never receive an
 * exception.
 */
package com.torlaza.brandish.network

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object EcosystemApi {

    private val client = OkHttpClient()
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * Defined as a getter, so serverUrl is called again on every access rather than once.
     */
    private val BASE_URL get() =
        serverUrl("https://game-backend.example/api/ecosystem")

    data class EcosystemResult(
        val success: Boolean,
        val ecosystemId: Int? = null,
        val tileKey: String? = null,
        val created: Boolean = false,
        val error: String? = null
    )

    fun ensureEcosystem(
        sessionToken: String,
        latitude: Double,
        longitude: Double
    ): EcosystemResult {

        return try {
            val body = JSONObject()
                .put("latitude", latitude)
                .put("longitude", longitude)
                .toString()

            val request = Request.Builder()
                .url("$BASE_URL/ensure_ecosystem.php")
                .addHeader("Authorization", "Bearer $sessionToken")
                .post(body.toRequestBody(jsonType))
                .build()

            // execute() blocks the calling thread until the reply arrives; use closes the response
            // even when a return inside the block leaves the function early.
            client.newCall(request).execute().use { response ->

                val rawResponse = response.body?.string().orEmpty()

                android.util.Log.d("DW_ECOSYSTEM_RAW", rawResponse)

                if (!response.isSuccessful) {
                    return EcosystemResult(
                        success = false,
                        error = "HTTP ${response.code}: $rawResponse"
                    )
                }

                // Cheap guard so an HTML or plain-text body yields a readable error instead of a
                // parse exception.
                if (!rawResponse.trim().startsWith("{")) {
                    return EcosystemResult(
                        success = false,
                        error = "Invalid JSON: $rawResponse"
                    )
                }

                val json = JSONObject(rawResponse)

                if (!json.optBoolean("success")) {
                    return EcosystemResult(
                        success = false,
                        error = json.optString(
                            "error",
                            "Failed to ensure ecosystem"
                        )
                    )
                }

                // optInt gives 0 when "ecosystem_id" is missing, and takeIf turns 0 or below into
                // null, so 42 stays 42 but a missing id becomes null.
                EcosystemResult(
                    success = true,
                    ecosystemId = json.optInt("ecosystem_id")
                        .takeIf { it > 0 },
                    tileKey = json.optString("tile_key", null),
                    created = json.optBoolean("created", false)
                )
            }

        } catch (e: Exception) {

            android.util.Log.e(
                "DW_ECOSYSTEM",
                "ensureEcosystem crashed",
                e
            )

            EcosystemResult(
                success = false,
                error = e.message ?: "Unknown ecosystem error"
            )
        }
    }

}
