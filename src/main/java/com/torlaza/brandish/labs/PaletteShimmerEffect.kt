/*
 * Describes a shimmer on one palette channel through an alternate ramp, millisecond timings and a
 * minimum alpha, visible only in this file.
 */
package com.torlaza.brandish.labs

import com.torlaza.brandish.graphics.ColorRamp
import com.torlaza.brandish.graphics.PaletteChannel

private data class PaletteShimmerEffect(
    val channel: PaletteChannel,
    val alternateRamp: ColorRamp,
    val normalDurationMs: Long,
    val shimmerDurationMs: Long,
    val minimumAlpha: Float
)
