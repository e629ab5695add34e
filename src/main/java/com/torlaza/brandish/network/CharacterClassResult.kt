/*
 * Carries one character class with string keys for its text and icon, a sort order and a stat
 * profile.
 */
package com.torlaza.brandish.network

data class CharacterClassResult(
    val id: Int,
    val classKey: String,
    val displayNameKey: String,
    val descriptionKey: String,
    val iconSpriteKey: String,
    val classCategory: String,
    val sortOrder: Int,
    val statProfile: StatProfile
)
