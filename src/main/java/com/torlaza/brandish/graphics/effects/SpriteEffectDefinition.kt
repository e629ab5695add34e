/*
 * Holds a sprite effect's key, tint channel, optional ramp, phase durations in milliseconds and
 * lowest overlay alpha.
 */
package com.torlaza.brandish.graphics.effects

import com.torlaza.brandish.graphics.ColorRamp

data class SpriteEffectDefinition(
    val key: String,
    val targetChannel: SpriteTintChannel,
    val alternateRamp: ColorRamp? = null,
    val normalDurationMs: Long = 210L,
    val alternateDurationMs: Long = 130L,
    val minimumOverlayAlpha: Float = 1f
)
