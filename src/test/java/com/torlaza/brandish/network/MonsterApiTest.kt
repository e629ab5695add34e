/*
 * Spawns monsters near a point, then hits one for 1 damage at a time until the server reports it
 * killed. Each hit must lower its hit points by exactly one, and the killing hit must pay the
 * monster's gold and some XP at level 1. Afterwards the dead monster is gone from the list and
 * can't be hit again, and calls with an unknown token fail.
 */
package com.torlaza.brandish.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class MonsterApiTest {
    @get:Rule
    val server = GameServerRule()

    @Test
    fun damageUntilKilledPaysTheRewards() {
        val token = server.login()
        assertTrue(MonsterApi.spawnMonsters(token, 48.85, 2.35))
        val monster = MonsterApi.getMonsters().first()
        // Spawned monsters are expected within 0.01 degrees of the requested point.
        assertTrue(abs(monster.latitude - 48.85) < 0.01 && abs(monster.longitude - 2.35) < 0.01)

        var hits = 0
        var result: DamageResult
        do {
            result = MonsterApi.damageMonster(token, monster.id, 1)
            assertTrue(result.success)
            // ++hits counts this hit before subtracting, so for hp 5 the first hit expects 4 and
            // the second 3.
            assertEquals(monster.hp - ++hits, result.newHp)
        } while (!result.killed)
        assertEquals(monster.goldReward, result.goldReward)
        val rewards = result.rewards!!
        assertEquals(monster.goldReward, rewards.goldAwarded)
        // Both the amount awarded and the resulting gold total equal the monster's reward for this
        // new account.
        assertEquals(monster.goldReward, rewards.gold)
        assertTrue(rewards.xpAwarded > 0)
        assertEquals(1, rewards.oldLevel)
        assertTrue(MonsterApi.getMonsters().none { it.id == monster.id })

        // A dead monster can't be hit again, and a token the server never issued is refused.
        assertFalse(MonsterApi.damageMonster(token, monster.id).success)
        // A living monster is chosen so that the refusal comes from the token, not from a dead
        // target.
        val refused = MonsterApi.damageMonster("never-issued", MonsterApi.getMonsters().first().id)
        assertFalse(refused.success)
        assertNull(refused.rewards)
        assertTrue(refused.error!!.startsWith("HTTP 401"))
        assertFalse(MonsterApi.spawnMonsters("never-issued", 48.85, 2.35))
    }
}
