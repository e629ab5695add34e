/*
 * Describes a pixel rectangle on a sprite sheet and converts it to Compose offset and size values.
 */
package com.torlaza.brandish.ui.pixel

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

data class LegsSpriteRegion(val x: Int, val y: Int, val width: Int, val height: Int) {
    /**
     * Computed on each read, not stored.
     */
    val offset: IntOffset
        get() = IntOffset(x, y)
    val size: IntSize
        get() = IntSize(width, height)
}
