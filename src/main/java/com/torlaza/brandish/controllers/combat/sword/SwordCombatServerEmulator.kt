/*
 * Works out the result of a counter attack locally and returns a SwordCombatServerReply. Damage is
 * a base of 4 scaled by the report's percentage, and the monster's HP is reduced but never goes
 * below zero.
 */
package com.torlaza.brandish.controllers.combat.sword

import com.torlaza.brandish.models.combat.sword.SwordCombatServerReply
import com.torlaza.brandish.models.combat.sword.SwordCounterAttackReport

object SwordCombatServerEmulator {
    fun resolveCounterAttack(
        report: SwordCounterAttackReport,
        monsterHp: Int
    ): SwordCombatServerReply {
        val baseDamage = 4
        // Integer division truncates, so 130% gives 520 / 100 = 5. A percentage of zero or less
        // still deals 1.
        val calculatedDamage = (baseDamage * report.damagePercent / 100).coerceAtLeast(1)
        val monsterHpAfterDamage = (monsterHp - calculatedDamage).coerceAtLeast(0)

        // The reply is always accepted, and a kill is reported exactly when HP reaches 0.
        return SwordCombatServerReply(
            accepted = true,
            damageDealt = calculatedDamage,
            monsterHpBefore = monsterHp,
            monsterHpAfter = monsterHpAfterDamage,
            monsterKilled = monsterHpAfterDamage <= 0,
            message = if (monsterHpAfterDamage <= 0) {
                "Server: Monster defeated."
            } else {
                "Server: $calculatedDamage damage accepted."
            }
        )
    }
}
