/*
 * Records normal hits, stamina fails, a parry result and a damage percent for one monster.
 */
package com.torlaza.brandish.models.combat.sword

data class SwordCounterAttackReport(
    val monsterId: Int = 0,
    val normalHits: Int,
    val staminaFails: Int,
    val parryResult: SwordParryResult,
    val damagePercent: Int
)
