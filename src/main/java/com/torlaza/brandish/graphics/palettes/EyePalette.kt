/*
 * Holds one eye color as a color int together with its lookup key and display name.
 */
package com.torlaza.brandish.graphics.palettes

data class EyePalette(
    val key: String,
    val displayName: String,
    val color: Int
)
