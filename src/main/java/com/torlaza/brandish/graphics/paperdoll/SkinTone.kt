/*
 * Pairs a lookup key and display name with the color ramp that replaces skin pixels.
 */
package com.torlaza.brandish.graphics.paperdoll

import com.torlaza.brandish.graphics.ColorRamp

data class SkinTone(
    val key: String,
    val displayName: String,
    val ramp: ColorRamp
)
