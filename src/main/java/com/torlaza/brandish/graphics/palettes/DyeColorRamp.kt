/*
 * Holds a named four-shade dye and builds a new ColorRamp on each read of ramp, passing the fields
 * dark to light in that argument order.
 */
package com.torlaza.brandish.graphics.palettes

import com.torlaza.brandish.graphics.ColorRamp

data class DyeColorRamp(
    val key: String,
    val displayName: String,
    val dark: Int,
    val mediumDark: Int,
    val mediumLight: Int,
    val light: Int
) {
    val ramp: ColorRamp
        get() = ColorRamp(
            dark,
            mediumDark,
            mediumLight,
            light
        )
}
