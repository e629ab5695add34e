/*
 * Turns the stat differences between player and enemy into duel timing. Each value starts at a
 * neutral amount, moves linearly per point of difference, and is then clamped. resolveTiming
 * builds a whole SwordDuelTiming with inline clamps and a perfect-width base of 0.06. The separate
 * width helpers use the named limits and a base of 0.08, so the two paths can give different
 * numbers for the same stats.
 */
package com.torlaza.brandish.controllers.combat.sword

import com.torlaza.brandish.models.combat.sword.SwordDuelConfig
import com.torlaza.brandish.models.combat.sword.SwordDuelTiming

object SwordBattleConfigCalculator {

    private const val NEUTRAL_PARRY_WIDTH = 0.22f
    private const val PARRY_WIDTH_PER_POINT = 0.012f
    private const val MIN_PARRY_WIDTH = 0.10f
    private const val MAX_PARRY_WIDTH = 0.40f

    private const val PERFECT_WIDTH_PER_POINT = 0.006f
    private const val MIN_PERFECT_WIDTH = 0.03f
    private const val MAX_PERFECT_WIDTH = 0.16f

    private const val NEUTRAL_PARRY_TIMELINE_MS = 3_000L
    private const val PARRY_TIMELINE_MS_PER_POINT = 120L
    private const val MIN_PARRY_TIMELINE_MS = 1_000L
    private const val MAX_PARRY_TIMELINE_MS = 5_500L

    fun resolveTiming(config: SwordDuelConfig): SwordDuelTiming {
        val player = config.player.stats
        val enemy = config.enemy.stats

        val dexVsPerception = player.dexterity - enemy.perception
        val strVsStr = player.strength - enemy.strength
        val perceptionVsDex = player.perception - enemy.dexterity
        val constitutionBonus = player.constitution - 10

        // Player dexterity against enemy perception sets the timeline length. For example, a
        // difference of +4 gives 3000 + 4 × 120 = 3480 ms, which is inside 1800..5200.
        val attackTimelineMs = (dexVsPerception * PARRY_TIMELINE_MS_PER_POINT + NEUTRAL_PARRY_TIMELINE_MS).coerceIn(1_800L, 5_200L)
        // A strength difference of -3 gives 0.22 - 0.036 = 0.184 of the timeline as parry zone.
        val parryWidth = (strVsStr * PARRY_WIDTH_PER_POINT + NEUTRAL_PARRY_WIDTH).coerceIn(0.12f, 0.38f)
        val perfectWidth = (perceptionVsDex * PERFECT_WIDTH_PER_POINT + 0.06f).coerceIn(0.03f, 0.14f)

        // The parry zone ends at the end of the timeline; the perfect zone is centered inside it.
        val parryEnd = 1f
        val parryStart = parryEnd - parryWidth
        val perfectCenter = parryStart + parryWidth / 2f
        // The clamps keep the perfect zone inside the parry zone. With perfectWidth 0.14 and
        // parryWidth 0.12, the center is 0.94, so the raw start of 0.87 is raised to parryStart,
        // 0.88.
        val perfectStart = (perfectCenter - perfectWidth / 2f).coerceIn(parryStart, parryEnd)
        val perfectEnd = (perfectCenter + perfectWidth / 2f).coerceIn(parryStart, parryEnd)

        // Each constitution point above 10 cuts recovery by 35 ms. Constitution 14 gives 900 - 140
        // = 760 ms, held within 450..1400.
        val staminaRecoveryMs = (900L - constitutionBonus * 35L).coerceIn(450L, 1_400L)

        // The arguments are positional, so their order must match the first six constructor
        // parameters of SwordDuelTiming.
        return config.timing.copy(
            attackTimelineMs,
            parryStart,
            parryEnd,
            perfectStart,
            perfectEnd,
            staminaRecoveryMs
        )
    }

    /**
     * Clamps to 1000..5500 ms, not the 1800..5200 range that resolveTiming uses.
     */
    fun resolveParryTimelineMs(config: SwordDuelConfig): Long {
        return resolveParryTimelineMs(
            playerDexterity = config.player.stats.dexterity,
            mobPerception = config.enemy.stats.perception
        )
    }

    fun resolveParryWidth(
        playerStrength: Int,
        mobStrength: Int
    ): Float {
        // Strength 12 against 10 gives 0.22 + 0.024 = 0.244, clamped to 0.10..0.40.
        val rawWidth = NEUTRAL_PARRY_WIDTH + ((playerStrength - mobStrength) * PARRY_WIDTH_PER_POINT)
        return rawWidth.coerceIn(MIN_PARRY_WIDTH, MAX_PARRY_WIDTH)
    }

    fun resolvePerfectWidth(
        playerPerception: Int,
        mobDexterity: Int
    ): Float {
        val rawWidth = 0.08f + ((playerPerception - mobDexterity) * PERFECT_WIDTH_PER_POINT)
        return rawWidth.coerceIn(MIN_PERFECT_WIDTH, MAX_PERFECT_WIDTH)
    }

    /**
     * Int × Long promotes to Long, so the sum stays a Long before clamping.
     */
    private fun resolveParryTimelineMs(
        playerDexterity: Int,
        mobPerception: Int
    ): Long {
        val timelineMs = NEUTRAL_PARRY_TIMELINE_MS +
            ((playerDexterity - mobPerception) * PARRY_TIMELINE_MS_PER_POINT)

        return timelineMs.coerceIn(
            MIN_PARRY_TIMELINE_MS,
            MAX_PARRY_TIMELINE_MS
        )
    }
}
