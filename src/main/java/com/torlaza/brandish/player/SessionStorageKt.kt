@file:JvmName("SessionStorageKt")

package com.torlaza.brandish.player

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate, so all callers share one DataStore for this file.
 */
val Context.sessionDataStore by preferencesDataStore(
    name = "dungeon_world_session"
)
