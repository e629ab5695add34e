/*
 * Holds the signed-in user and their active character as Compose snapshot state, so composables
 * that read a field recompose when it is assigned. Every field starts as null, meaning not yet
 * known, and nothing in this object writes values to disk. The two clear methods reset them in
 * nested scope.
 */
package com.torlaza.brandish.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object Session {
    // user
    var userId by mutableStateOf<Int?>(null)
    var email by mutableStateOf<String?>(null)
    var displayName by mutableStateOf<String?>(null)
    var avatarUrl by mutableStateOf<String?>(null)
    var sessionToken by mutableStateOf<String?>(null)

    // character
    var characterId       by mutableStateOf<Int?>(null)
    var characterName     by mutableStateOf<String?>(null)
    /**
     * Appearance and equipment are kept as raw JSON text; nothing here parses or validates them.
     */
    var appearanceJson    by mutableStateOf<String?>(null)
    var equippedItemsJson by mutableStateOf<String?>(null)
    var classKey            by mutableStateOf<String?>(null)
    var classDisplayNameKey by mutableStateOf<String?>(null)
    var classDescriptionKey by mutableStateOf<String?>(null)
    var classIconSpriteKey  by mutableStateOf<String?>(null)
    var level               by mutableStateOf<Int?>(null)
    var xp                  by mutableStateOf<Int?>(null)
    var xpNeeded            by mutableStateOf<Int?>(null)
    var gold                by mutableStateOf<Int?>(null)
    var baseDamage          by mutableStateOf<Int?>(null)

    /**
     * Resets only the character fields, so userId, email and sessionToken keep their values.
     */
    fun clearCharacter() {
        characterId       = null
        characterName     = null
        appearanceJson    = null
        equippedItemsJson = null
        classKey            = null
        classDisplayNameKey = null
        classDescriptionKey = null
        classIconSpriteKey  = null
        level               = null
        xp                  = null
        xpNeeded            = null
        gold                = null
        baseDamage          = null
    }

    fun clear() {
        userId       = null
        email        = null
        displayName  = null
        avatarUrl    = null
        sessionToken = null
        // Delegates the character half to clearCharacter so each character field is reset in one
        // place.
        clearCharacter()
    }
}
