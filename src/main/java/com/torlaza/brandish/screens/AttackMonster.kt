/*
 * Performs one sword attack by sending 1 damage for the monster under the session token. It then
 * refetches every monster to learn whether the target survives, and hands both results to
 * applyDamageResult on the main thread.
 */
package com.torlaza.brandish.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.torlaza.brandish.map.objects.MapMonster
import com.torlaza.brandish.network.CombatRewards
import com.torlaza.brandish.network.MonsterApi
import com.torlaza.brandish.player.Session
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun attackMonster(
    monster: MapMonster,
    monsters: MutableState<List<MapMonster>>,
    selectedMonster: MutableState<MapMonster?>,
    battleStatus: MutableState<String?>,
    battleRewards: MutableState<CombatRewards?>
) {
    val token = Session.sessionToken

    // Without a token, nothing is sent and the UI state stays unchanged.
    if (token == null) {
        Log.e("DW_AUTH", "Cannot damage monster. No session token.")
        return
    }

    val damageResult = MonsterApi.damageMonster(
        token,
        monster.id,
        1
    )

    val finalMonsters = MonsterApi.getMonsters()
    val stillAlive = finalMonsters.find { it.id == monster.id }

    // Both API calls run in the caller's context; only the state writes switch to Main.
    withContext(Dispatchers.Main) {
        applyDamageResult(
            finalMonsters = finalMonsters,
            damageResult = damageResult,
            stillAlive = stillAlive,
            monsters = monsters,
            selectedMonster = selectedMonster,
            battleStatus = battleStatus,
            battleRewards = battleRewards
        )
    }
}
