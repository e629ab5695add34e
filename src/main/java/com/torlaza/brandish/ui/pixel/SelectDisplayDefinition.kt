/*
 * Holds the left, middle and right sprite regions of a three-part display.
 */
package com.torlaza.brandish.ui.pixel

data class SelectDisplayDefinition(
    val left: SpriteRegion,
    val middle: SpriteRegion,
    val right: SpriteRegion,
)
