package com.torlaza.brandish.player

import android.content.Context
import java.util.UUID

/**
 * LocalPlayer
 *
 * Responsible for generating and storing a stable user identifier
 * that persists across app launches.
 */
object LocalPlayer {

    /**
     * Both the device UUID and the user key live in this file, so clearing it gives the install a
     * new identity.
     */
    private const val PREFS_NAME = "dungeon_world_player"

    /**
     * Low-level stable device identifier.
     * Generated once and never changes for this install.
     */
    private const val DEVICE_UUID_KEY = "device_uuid"

    /**
     * High-level game-facing identifier.
     *
     * Format :
     * - Guest Mode: user_<device_uuid>
     */
    private const val USER_KEY = "user_key"

    /**
     * Returns a UUID representing the physical install.
     * Generates and stores one if it does not already exist.
     */
    fun getDeviceUuid(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // if a uuid already exists return it
        prefs.getString(DEVICE_UUID_KEY, null)?.let { existing ->
            return existing
        }

        // if no uuid found create and save a new one
        val created = UUID.randomUUID().toString()

        // apply() writes in the background, so the new value is returned directly instead of being
        // read back.
        prefs.edit()
            .putString(DEVICE_UUID_KEY, created)
            .apply()

        return created
    }

    /**
     * Returns the stable user identifier.
     *
     * Guest-mode behavior currently produces:
     * "user_<device_uuid>"
     */
    fun getUserKey(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // A stored key wins, even if the device UUID later differs.
        prefs.getString(USER_KEY, null)?.let { return it }

        val uuid = getDeviceUuid(context)
        // For example, device UUID "abc" gives "user_abc".
        val userKey = "user_$uuid"

        prefs.edit()
            .putString(USER_KEY, userKey)
            .apply()

        return userKey
    }
}
