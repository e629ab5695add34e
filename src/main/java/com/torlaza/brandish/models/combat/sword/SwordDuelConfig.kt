/*
 * Groups player, enemy, timing and damage settings, each defaulting to its no-argument
 * constructor.
 */
package com.torlaza.brandish.models.combat.sword

data class SwordDuelConfig(
    val player: SwordDuelPlayerStats = SwordDuelPlayerStats(),
    val enemy: SwordDuelEnemyStats = SwordDuelEnemyStats(),
    val timing: SwordDuelTiming = SwordDuelTiming(),
    val damage: SwordDuelDamage = SwordDuelDamage()
)
