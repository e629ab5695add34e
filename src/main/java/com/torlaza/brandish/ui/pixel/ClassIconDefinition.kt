/*
 * Holds an icon's pixel rectangle and rebuilds it as Compose IntOffset and IntSize on each
 * property read.
 */
package com.torlaza.brandish.ui.pixel

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

data class ClassIconDefinition(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int
) {
    val offset: IntOffset
        get() = IntOffset(x, y)

    val size: IntSize
        get() = IntSize(width, height)
}
