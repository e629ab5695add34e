package com.torlaza.brandish.graphics

// A four-step color ramp ordered from dark to light.
data class ColorRamp(
    val dark: Int,
    val midDark: Int,
    val midLight: Int,
    val light: Int
) {
    /**
     * Index 0 is the darkest step and index 3 the lightest.
     */
    val colors: List<Int>
        get() = listOf(dark, midDark, midLight, light)
}
