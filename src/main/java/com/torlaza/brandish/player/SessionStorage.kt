/*
 * Persists one session token string across launches in a Preferences DataStore reached through the
 * Context extension at the end. Saving and clearing suspend until the edit completes; reading
 * takes the current snapshot.
 */
package com.torlaza.brandish.player

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

object SessionStorage {
    private val SESSION_TOKEN = stringPreferencesKey("session_token")

    suspend fun saveSessionToken(context: Context, token: String) {
        context.sessionDataStore.edit { prefs ->
            prefs[SESSION_TOKEN] = token
        }
    }

    suspend fun getSessionToken(context: Context): String? {
        // Returns null both when no token is stored and when the read throws, so callers cannot
        // tell the two apart.
        return try {
            val prefs = context.sessionDataStore.data.first()
            val token = prefs[SESSION_TOKEN]
            Log.d("DW_STORAGE", "Retrieved token: ${if (token != null) "PRESENT" else "NULL"}")
            token
        } catch (e: Exception) {
            Log.e("DW_STORAGE", "Failed to get session token", e)
            null
        }
    }

    suspend fun clear(context: Context) {
        // Removes every key in this store, not just the token.
        context.sessionDataStore.edit { prefs ->
            prefs.clear()
        }
    }
}

val Context.sessionDataStore by preferencesDataStore(
    name = "dungeon_world_session"
)
