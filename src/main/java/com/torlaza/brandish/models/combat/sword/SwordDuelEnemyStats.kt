/*
 * Enemy settings default to a 20 HP foe dealing 3 damage, with default CombatStats.
 */
package com.torlaza.brandish.models.combat.sword

import com.torlaza.brandish.models.combat.CombatStats

data class SwordDuelEnemyStats(
    val name: String = "Test Goblin",
    val maxHp: Int = 20,
    val attackDamage: Int = 3,
    val stats: CombatStats = CombatStats()
)
