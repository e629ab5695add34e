package com.torlaza.brandish.graphics.palettes

import com.torlaza.brandish.graphics.ColorRamp

/**
 * Hair colour option: lookup key, display name and its 4-shade [ramp].
 */
data class HairPalette(
    val key: String,
    val displayName: String,
    val ramp: ColorRamp,
)
