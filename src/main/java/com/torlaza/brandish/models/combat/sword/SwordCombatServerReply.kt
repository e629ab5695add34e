/*
 * Bundles an accepted flag, damage dealt, monster HP before and after, a kill flag and a message.
 */
package com.torlaza.brandish.models.combat.sword

data class SwordCombatServerReply(
    val accepted: Boolean,
    val damageDealt: Int,
    val monsterHpBefore: Int,
    val monsterHpAfter: Int,
    val monsterKilled: Boolean,
    val message: String
)
