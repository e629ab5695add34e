/*
 * Pixel rectangle whose getters rebuild Compose IntOffset and IntSize from its fields on every
 * read.
 */
package com.torlaza.brandish.ui.pixel

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

data class ShirtSpriteRegion(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int
) {
    val offset: IntOffset get() = IntOffset(x, y)
    val size: IntSize get() = IntSize(width, height)
}
