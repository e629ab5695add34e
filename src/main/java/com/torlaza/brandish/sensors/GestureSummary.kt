/*
 * Result of summarizeGesture. The zero defaults with guess "None" are exactly what an empty sample
 * list returns.
 */
package com.torlaza.brandish.sensors

data class GestureSummary(
    val durationMs: Long = 0L,
    val activeDurationMs: Long = 0L,

    val peakRotation: Float = 0f,
    val peakLinear: Float = 0f,

    val sampleCount: Int = 0,

    val peakAccelX: Float = 0f,
    val peakAccelY: Float = 0f,
    val peakAccelZ: Float = 0f,

    val guess: String = "None"
)
