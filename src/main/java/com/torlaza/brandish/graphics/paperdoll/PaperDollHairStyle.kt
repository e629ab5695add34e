/*
 * Describes one hair style; either sprite key may be null, which loadAndRecolorLayer turns into a
 * null layer.
 */
package com.torlaza.brandish.graphics.paperdoll

data class PaperDollHairStyle(
    val key: String,
    val displayNameKey: String,
    val frontSpriteKey: String?,
    val backSpriteKey: String?,
    val canDisplayUnderHelmet: Boolean,
    val enabledForBodyA: Boolean,
    val enabledForBodyB: Boolean,
    val category: String,
    val sortOrder: Int
)
