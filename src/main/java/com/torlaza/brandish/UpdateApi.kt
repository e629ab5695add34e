/*
 * Fetches the latest app version with a blocking OkHttp GET and maps the JSON reply to UpdateInfo,
 * or to null on a non-2xx status or a false success flag.
 */
package com.torlaza.brandish

import com.torlaza.brandish.network.serverUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

object UpdateApi {
    private val client = OkHttpClient()

    fun checkForUpdate(): UpdateInfo? {
        val request = Request.Builder()
            .url(serverUrl("https://updates.example/api/app/latest_version.php"))
            .get()
            .build()

        // execute() blocks the caller's thread, and use closes the response on every return path.
        client.newCall(request).execute().use { response ->

            if (!response.isSuccessful) {

                return null
            }

            val body = response.body?.string().orEmpty()

            // An empty or malformed body makes JSONObject throw a JSONException to the caller.
            val json = JSONObject(body)

            if (!json.optBoolean("success")) {

                return null
            }

            // Absent fields default to 0, empty strings or false.
            return UpdateInfo(

                latestVersionCode = json.optInt("latest_version_code", 0),

                versionName = json.optString("latest_version_name", ""),

                apkUrl = json.optString("apk_url", ""),

                releaseNotes = json.optString("release_notes", ""),

                forceUpdate = json.optBoolean("force_update", false)
            )
        }
    }
}
