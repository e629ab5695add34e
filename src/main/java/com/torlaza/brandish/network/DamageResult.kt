/*
 * Reports a damage attempt: a success flag, an optional HP change, whether the monster was killed,
 * gold, error text and rewards.
 */
package com.torlaza.brandish.network

data class DamageResult(
    val success: Boolean,
    val monsterId: String? = null,
    val oldHp: Int? = null,
    val newHp: Int? = null,
    val killed: Boolean = false,
    val goldReward: Int = 0,
    val error: String? = null,
    val rewards: CombatRewards? = null
)
