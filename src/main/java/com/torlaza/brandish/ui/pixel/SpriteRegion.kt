/*
 * Same fields and getters as ShirtSpriteRegion, but a distinct data class, so their instances
 * never compare equal.
 */
package com.torlaza.brandish.ui.pixel

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

data class SpriteRegion(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int
) {
    val offset: IntOffset get() = IntOffset(x, y)
    val size: IntSize get() = IntSize(width, height)
}
