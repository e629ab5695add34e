/*
 * Default timing for one sword attack; the parry windows are fractions of the timeline, so 0.72 of
 * 3000 ms is 2160 ms, and the perfect window sits inside the parry window.
 */
package com.torlaza.brandish.models.combat.sword

data class SwordDuelTiming(
    val attackTimelineMs: Long = 3_000L,
    val parryZoneStartPercent: Float = 0.72f,
    val parryZoneEndPercent: Float = 0.90f,
    val perfectZoneStartPercent: Float = 0.79f,
    val perfectZoneEndPercent: Float = 0.84f,
    val staminaRecoveryMs: Long = 900L
)
