/*
 * Groups a sprite's skin, accent and accessory ramps, and builds a ramp from four color strings,
 * dark to light.
 */
package com.torlaza.brandish.graphics

import android.graphics.Color

data class SpritePalette(
    val skin: ColorRamp,
    val accent: ColorRamp,
    val accessory: ColorRamp
)

fun colorRamp(
    dark: String,
    midDark: String,
    midLight: String,
    light: String
) = ColorRamp(
    Color.parseColor(dark),
    Color.parseColor(midDark),
    Color.parseColor(midLight),
    Color.parseColor(light)
)
