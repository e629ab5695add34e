package com.torlaza.brandish.graphics.paperdoll

/**
 * Facial hair style metadata. Mirrors PaperDollHairStyle in shape but holds
 * a single layered sprite. When `spriteKey` is null the renderer draws nothing.
 */
data class PaperDollFacialHairStyle(
    val key: String,
    val displayNameKey: String,
    val spriteKey: String?,
    val canDisplayUnderHelmet: Boolean = true,
    val enabledForBodyA: Boolean = true,
    val enabledForBodyB: Boolean = true,
    val sortOrder: Int = 0,
)
