package com.torlaza.brandish.graphics.paperdoll.equipment

/**
 * Optional palette and effect keys that take precedence over an item's own palette keys.
 */
data class PaperDollItemTintOverride(
    val primaryPaletteKey: String? = null,
    val secondaryPaletteKey: String? = null,
    val effectKey: String? = null,
)
