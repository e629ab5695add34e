package com.torlaza.brandish.graphics.paperdoll.equipment

/**
 * Metadata for one visible item in an equipment slot.
 */
data class PaperDollItemStyle(
    val key: String,
    val displayNameKey: String,
    val slot: PaperDollEquipmentSlot,
    val spriteKey: String?,
    val backSpriteKey: String?,
    val frontSpriteKey: String?,
    val weaponClass: String? = null,
    val occupiesBothHands: Boolean = false,
    val addonSpriteKey: String?,
    val decoSpriteKey: String?,
    val primaryPaletteKey: String?,
    val secondaryPaletteKey: String?,
    val enabledForBodyA: Boolean,
    val enabledForBodyB: Boolean,
    val hidesLayers: Set<PaperDollHideTarget>,
    val hairVisibility: PaperDollHairVisibility = PaperDollHairVisibility.SHOW_ALL,
    val sortOrder: Int,
)
