package com.torlaza.brandish.ui.pixel

/**
 * Three-part animated button:
 * left end-cap + center + right end-cap.
 */
data class AnimatedButtonDefinition(
    val leftFrames: AnimatedSpriteDefinition,
    val centerFrames: AnimatedSpriteDefinition,
    val rightFrames: AnimatedSpriteDefinition
)
