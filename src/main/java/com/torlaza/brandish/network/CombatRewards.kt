/*
 * Reports combat rewards, and its defaults describe an empty result: nothing awarded, level 1, 100
 * XP needed.
 */
package com.torlaza.brandish.network

data class CombatRewards(
    val xpAwarded: Int = 0,
    val goldAwarded: Int = 0,
    val leveledUp: Boolean = false,
    val oldLevel: Int = 1,
    val newLevel: Int = 1,
    val xp: Int = 0,
    val gold: Int = 0,
    val xpNeeded: Int = 100
)
