/*
 * Holds one catalog entry. spriteKey is null when the entry has no drawable to render.
 */
package com.torlaza.brandish.graphics.paperdoll

data class PaperDollExpressionStyle(
    val key: String,
    val displayNameKey: String,
    val spriteKey: String?,
    val enabledForBodyA: Boolean = true,
    val enabledForBodyB: Boolean = true,
    val sortOrder: Int = 0
)
