/*
 * Describes one character for a list, with its class's keys copied inline; appearance, equipment
 * and last-played value may each be null.
 */
package com.torlaza.brandish.network

data class CharacterListItem(
    val id: Int,
    val slotIndex: Int,
    val name: String,
    val level: Int,
    val classId: Int,
    val classKey: String,
    val classNameKey: String,
    val classDescriptionKey: String,
    val classIconSpriteKey: String,
    val appearanceJson: String?,
    val equippedItemsJson: String?,
    val lastPlayedAt: String?
)
