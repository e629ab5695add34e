/*
 * Applies a monster-damage outcome to Compose state. The refreshed monster list always replaces
 * the old one. The fight then either ends, clearing selection and status and copying any rewards
 * into Session, or continues with the survivor reselected and its remaining HP shown.
 */
package com.torlaza.brandish.screens

import androidx.compose.runtime.MutableState
import com.torlaza.brandish.map.objects.MapMonster
import com.torlaza.brandish.network.CombatRewards
import com.torlaza.brandish.network.DamageResult
import com.torlaza.brandish.player.Session

fun applyDamageResult(
    finalMonsters: List<MapMonster>,
    damageResult: DamageResult,
    stillAlive: MapMonster?,
    monsters: MutableState<List<MapMonster>>,
    selectedMonster: MutableState<MapMonster?>,
    battleStatus: MutableState<String?>,
    battleRewards: MutableState<CombatRewards?>
) {
    monsters.value = finalMonsters

    // A monster missing from the refreshed list counts as defeated even when killed is false.
    if (damageResult.killed || stillAlive == null) {
        selectedMonster.value = null
        battleStatus.value = null
        battleRewards.value = damageResult.rewards

        val rewards = damageResult.rewards
        if (rewards != null) {
            Session.level = rewards.newLevel
            Session.xp = rewards.xp
            Session.gold = rewards.gold
            Session.xpNeeded = rewards.xpNeeded
        }
    } else {
        selectedMonster.value = stillAlive
        battleStatus.value = "Sword hit! ${damageResult.newHp} HP left"
    }
}
