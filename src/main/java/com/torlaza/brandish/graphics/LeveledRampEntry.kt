package com.torlaza.brandish.graphics

// A ramp applies once its minimum level is reached (inclusive).
data class LeveledRampEntry(
    val minimumLevel: Int,
    val ramp: ColorRamp
)
