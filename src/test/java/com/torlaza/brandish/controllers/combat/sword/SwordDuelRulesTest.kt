/*
 * Checks SwordBattleConfigCalculator's timing and zone widths, then SwordDuelController's handling
 * of a sword swing, using fixed stat sets. config builds a duel from player and enemy stats, with
 * the enemy defaulting to CombatStats(). assertTiming compares every timing field, the floats
 * within 1e-4. swingAt starts a new controller, sets the windup progress directly and swings once,
 * returning the result together with the controller for further checks.
 */
package com.torlaza.brandish.controllers.combat.sword

import com.torlaza.brandish.models.combat.CombatStats
import com.torlaza.brandish.models.combat.sword.SwordDuelConfig
import com.torlaza.brandish.models.combat.sword.SwordDuelEnemyStats
import com.torlaza.brandish.models.combat.sword.SwordDuelPhase
import com.torlaza.brandish.models.combat.sword.SwordDuelPlayerStats
import com.torlaza.brandish.models.combat.sword.SwordDuelTiming
import com.torlaza.brandish.models.combat.sword.SwordParryResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric, because Compose's snapshot state reads android.os.Build.
@RunWith(RobolectricTestRunner::class)
class SwordDuelRulesTest {
    private fun config(player: CombatStats, enemy: CombatStats = CombatStats()) =
        SwordDuelConfig(player = SwordDuelPlayerStats(stats = player), enemy = SwordDuelEnemyStats(stats = enemy))

    private fun assertTiming(expected: SwordDuelTiming, actual: SwordDuelTiming) {
        assertEquals(expected.attackTimelineMs, actual.attackTimelineMs)
        assertEquals(expected.parryZoneStartPercent, actual.parryZoneStartPercent, 1e-4f)
        assertEquals(expected.parryZoneEndPercent, actual.parryZoneEndPercent, 1e-4f)
        assertEquals(expected.perfectZoneStartPercent, actual.perfectZoneStartPercent, 1e-4f)
        assertEquals(expected.perfectZoneEndPercent, actual.perfectZoneEndPercent, 1e-4f)
        assertEquals(expected.staminaRecoveryMs, actual.staminaRecoveryMs)
    }

    @Test
    fun calculatorScalesByStatDifferencesWithinItsClamps() {
        val calc = SwordBattleConfigCalculator
        // With no stats given, the default config yields the baseline timing, and the scaled cases
        // below differ from it.
        assertTiming(SwordDuelTiming(3_000L, 0.78f, 1f, 0.86f, 0.92f, 900L), calc.resolveTiming(SwordDuelConfig()))
        // Dexterity +4, strength +5, perception -3, constitution 14.
        assertTiming(
            SwordDuelTiming(3_480L, 0.72f, 1f, 0.839f, 0.881f, 760L),
            calc.resolveTiming(config(CombatStats(strength = 15, dexterity = 14, constitution = 14, perception = 7)))
        )
        // All seven stats at 30 against all at 1, and then the reverse, push every stat difference
        // to its largest in either direction, so the expected values are the ends the calculator
        // clamps to.
        val strong = CombatStats(30, 30, 30, 30, 30, 30, 30)
        val weak = CombatStats(1, 1, 1, 1, 1, 1, 1)
        assertTiming(SwordDuelTiming(5_200L, 0.62f, 1f, 0.74f, 0.88f, 450L), calc.resolveTiming(config(strong, weak)))
        assertTiming(SwordDuelTiming(1_800L, 0.88f, 1f, 0.925f, 0.955f, 1_215L), calc.resolveTiming(config(weak, strong)))

        // Parry width compares player strength with the mob's strength, and perfect width compares
        // player perception with mob dexterity; 15 against 10 gives 0.28, while 30 against 1 and 1
        // against 30 give the 0.40 and 0.10 ends.
        assertEquals(0.28f, calc.resolveParryWidth(playerStrength = 15, mobStrength = 10), 1e-4f)
        assertEquals(0.40f, calc.resolveParryWidth(playerStrength = 30, mobStrength = 1), 1e-4f)
        assertEquals(0.10f, calc.resolveParryWidth(playerStrength = 1, mobStrength = 30), 1e-4f)
        assertEquals(0.062f, calc.resolvePerfectWidth(playerPerception = 7, mobDexterity = 10), 1e-4f)
        assertEquals(0.16f, calc.resolvePerfectWidth(playerPerception = 30, mobDexterity = 1), 1e-4f)
        assertEquals(0.03f, calc.resolvePerfectWidth(playerPerception = 1, mobDexterity = 30), 1e-4f)
        // Dexterity 14 against the default enemy gives the same 3 480 ms timeline found in the
        // full timing above.
        assertEquals(3_480L, calc.resolveParryTimelineMs(config(CombatStats(dexterity = 14))))
        assertEquals(5_500L, calc.resolveParryTimelineMs(config(strong, weak)))
        assertEquals(1_000L, calc.resolveParryTimelineMs(config(weak, strong)))
    }

    /**
     * run returns the pair, so each call works on a new controller and no state carries over
     * between loop iterations.
     */
    private fun swingAt(progress: Float) = SwordDuelController().run {
        startDuel()
        parryProgress = progress
        handleSwordSwing() to this
    }

    @Test
    fun swingOpensACounterAttackOnlyInsideTheParryZone() {
        // Equal stats: parry zone 0.78..1.0, perfect zone 0.85..0.93, both bounds inclusive.
        for (progress in listOf(0.85f, 0.89f, 0.93f)) {
            val (result, duel) = swingAt(progress)
            assertEquals(SwordParryResult.Perfect, result)
            assertEquals(SwordDuelPhase.CounterAttack, duel.phase)
            // A perfect parry opens a 12.5 s counter-attack.
            assertEquals(12_500L, duel.counterAttackDurationMs)
        }
        for (progress in listOf(0.78f, 0.8f, 0.95f, 1f)) {
            val (result, duel) = swingAt(progress)
            assertEquals(SwordParryResult.Normal, result)
            assertEquals(SwordDuelPhase.CounterAttack, duel.phase)
            // A normal parry opens a 10 s counter-attack.
            assertEquals(10_000L, duel.counterAttackDurationMs)
            // Only the first swing of a windup counts.
            assertEquals(SwordParryResult.None, duel.handleSwordSwing())
        }
        // 0.5 lies before the parry zone, so the swing fails.
        val (result, duel) = swingAt(0.5f)
        assertEquals(SwordParryResult.Failed, result)
        assertEquals(SwordParryResult.Failed, duel.parryResult)
        assertEquals(SwordDuelPhase.EnemyWindup, duel.phase)
        assertEquals("Parry failed!", duel.message)
        // A failed parry restarts the windup, so the next swing counts again.
        assertFalse(duel.parryAttempted)
        assertEquals(0f, duel.parryProgress)
        // The duel is back in the windup, not in a counter-attack, so a counter swing is ignored.
        assertEquals(CounterSwingResult.Ignored, duel.handleCounterSwing())
    }
}
