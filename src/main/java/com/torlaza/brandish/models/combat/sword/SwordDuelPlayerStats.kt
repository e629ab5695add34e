/*
 * Player settings default to 20 max HP, the same as the enemy default.
 */
package com.torlaza.brandish.models.combat.sword

import com.torlaza.brandish.models.combat.CombatStats

data class SwordDuelPlayerStats(
    val maxHp: Int = 20,
    val stats: CombatStats = CombatStats()
)
