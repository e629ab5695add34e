/*
 * Holds percentages for counter power and for normal and critical hit bonuses.
 */
package com.torlaza.brandish.models.combat.sword

data class SwordDuelDamage(
    val baseCounterPowerPercent: Int = 100,
    val normalHitBonusPercent: Int = 12,
    val critHitBonusPercent: Int = 30
)
