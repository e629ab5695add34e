/*
 * Holds a monster's sprite placement and shadow settings. Every field has a default, so a layout
 * can be built with no arguments.
 */
package com.torlaza.brandish.data.monsters

data class SpriteLayout(
    val groundOffset: Float = 0f,
    val shadowWidth: Float = 0.52f,
    val shadowHeight: Float = 0.10f,
    val shadowOffsetX: Float = 0f,
    val shadowOffsetY: Float = -0.005f,
    val shadowAlpha: Float = 0.32f,
    val castsShadow: Boolean = true
)
