/*
 * Keeps the duel state in Compose snapshot state so the UI that reads it recomposes when it
 * changes. startDuel enters EnemyWindup and restarts the parry timeline. handleSwordSwing then
 * judges parryProgress, which this class only ever resets to zero, against zones computed from the
 * stats. A hit in a zone moves to CounterAttack, and a miss restarts the windup. During
 * CounterAttack, handleCounterSwing counts hits gated by stamina, and buildCounterAttackReport
 * sums them into a damage percentage. The *Key counters only ever grow; observers react to each
 * change, and their values carry no meaning.
 */
package com.torlaza.brandish.controllers.combat.sword

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.torlaza.brandish.models.combat.sword.SwordCounterAttackReport
import com.torlaza.brandish.models.combat.sword.SwordDuelConfig
import com.torlaza.brandish.models.combat.sword.SwordDuelPhase
import com.torlaza.brandish.models.combat.sword.SwordParryResult

class SwordDuelController(
    initialConfig: SwordDuelConfig = SwordDuelConfig()
) {
    /**
     * Replacing the config does not reset HP; only startDuel reads the max HP again.
     */
    var config by mutableStateOf(initialConfig)

    var playerHp by mutableStateOf(initialConfig.player.maxHp)

    var enemyHp by mutableStateOf(initialConfig.enemy.maxHp)

    var phase by mutableStateOf(SwordDuelPhase.PlayerReady)

    var message by mutableStateOf("Face your opponent.")

    var parryProgress by mutableFloatStateOf(0f)

    /**
     * Allows one judged swing per timeline and is cleared by restartParryTimeline.
     */
    var parryAttempted by mutableStateOf(false)

    var timelineRestartKey by mutableStateOf(0)

    var parryResult by mutableStateOf<SwordParryResult?>(null)

    var counterAttackDurationMs by mutableStateOf(0L)

    /**
     * Set equal to the duration when a parry succeeds; nothing here counts it down.
     */
    var counterAttackRemainingMs by mutableStateOf(0L)

    var counterAttackRestartKey by mutableStateOf(0)

    var staminaProgress by mutableFloatStateOf(1f)

    /**
     * Cleared by a hit and set again only in resetCounterAttackStats.
     */
    var staminaReady by mutableStateOf(true)

    var counterHits by mutableStateOf(0)

    var counterCrits by mutableStateOf(0)

    var staminaRestartKey by mutableStateOf(0)

    var enemyAttackAnimationKey by mutableStateOf(0)

    var enemyDamageAnimationKey by mutableStateOf(0)

    var screenShakeKey by mutableStateOf(0)

    var counterStaminaFails by mutableStateOf(0)

    /**
     * Each of these three methods only bumps a key so observers can replay an animation.
     */
    fun enemyAttackWiggle() {
        enemyAttackAnimationKey += 1
    }

    fun enemyDamageFlash() {
        enemyDamageAnimationKey += 1
    }

    fun shakeScreen() {
        screenShakeKey += 1
    }

    /**
     * Runs at the start of every counter attack, so hit and fail counts cover a single counter
     * attack only.
     */
    fun resetCounterAttackStats() {
        staminaProgress = 1f
        staminaReady = true
        counterHits = 0
        counterCrits = 0
        counterStaminaFails = 0
        staminaRestartKey += 1
    }

    fun handleCounterSwing(): CounterSwingResult {
        if (phase != SwordDuelPhase.CounterAttack) {
            return CounterSwingResult.Ignored
        }

        // Swinging before stamina recovers restarts the recovery from zero and counts as a fail.
        if (!staminaReady) {
            staminaProgress = 0f
            staminaRestartKey += 1
            counterStaminaFails += 1
            return CounterSwingResult.TooEarly
        }

        // Every counter swing counts as a normal hit.
        counterHits += 1

        enemyDamageFlash()

        // A hit also empties stamina, so the next swing waits for a full recovery.
        staminaReady = false
        staminaProgress = 0f
        staminaRestartKey += 1

        return CounterSwingResult.Hit
    }

    fun buildCounterAttackReport(): SwordCounterAttackReport {
        // If the base were 100 and the bonus 10 per hit, 3 hits would give 130. Stamina fails are
        // reported but do not lower the percentage.
        val base = config.damage.baseCounterPowerPercent
        val bonus = counterHits * config.damage.normalHitBonusPercent

        return SwordCounterAttackReport(
            normalHits = counterHits,
            staminaFails = counterStaminaFails,
            parryResult = parryResult ?: SwordParryResult.None,
            damagePercent = base + bonus
        )
    }

    /**
     * HP comes from the current config, so a config set after construction applies from here on.
     */
    fun startDuel() {
        playerHp = config.player.maxHp
        enemyHp = config.enemy.maxHp
        phase = SwordDuelPhase.EnemyWindup
        message = "Watch for the opening..."
        restartParryTimeline()
    }

    fun restartParryTimeline() {
        parryProgress = 0f
        parryAttempted = false
        timelineRestartKey += 1
    }

    /**
     * Stays in EnemyWindup and restarts the timeline, which clears parryAttempted so the player
     * gets another try.
     */
    fun failParry() {
        message = "Parry failed!"
        phase = SwordDuelPhase.EnemyWindup
        enemyAttackWiggle()
        shakeScreen()
        restartParryTimeline()
    }

    /**
     * The phase is not checked here; only parryAttempted limits swings.
     */
    fun handleSwordSwing(): SwordParryResult {
        if (parryAttempted) {
            return SwordParryResult.None
        }

        parryAttempted = true

        val parryWidth = SwordBattleConfigCalculator.resolveParryWidth(
            playerStrength = config.player.stats.strength,
            mobStrength = config.enemy.stats.strength
        )

        // The zones are recomputed from the stats on every swing through the helpers, not read
        // from config.timing.
        val parryStart = 1f - parryWidth
        val parryEnd = 1f

        val perfectWidth = SwordBattleConfigCalculator.resolvePerfectWidth(
            playerPerception = config.player.stats.perception,
            mobDexterity = config.enemy.stats.dexterity
        )

        // With parryWidth 0.22 and perfectWidth 0.08, parryStart is 0.78, the center is 0.89, and
        // the perfect zone spans 0.85..0.93.
        val perfectStart = parryStart + (parryWidth / 2f) - (perfectWidth / 2f)
        val perfectEnd = parryStart + (parryWidth / 2f) + (perfectWidth / 2f)

        val inParryZone =
            parryProgress >= parryStart && parryProgress <= parryEnd

        val inPerfectZone =
            parryProgress >= perfectStart && parryProgress <= perfectEnd

        // The perfect zone is tested first, so it wins where the two zones overlap.
        return when {
            inPerfectZone -> {
                parryResult = SwordParryResult.Perfect

                // A perfect parry grants a 12.5 s counter attack, against 10 s for a normal one.
                counterAttackDurationMs = 12_500L
                counterAttackRemainingMs = counterAttackDurationMs

                message = "Perfect parry! Counter attack!"
                phase = SwordDuelPhase.CounterAttack

                resetCounterAttackStats()
                counterAttackRestartKey += 1

                SwordParryResult.Perfect
            }

            inParryZone -> {
                parryResult = SwordParryResult.Normal

                counterAttackDurationMs = 10_000L
                counterAttackRemainingMs = counterAttackDurationMs

                message = "Parry! Counter attack!"
                phase = SwordDuelPhase.CounterAttack

                resetCounterAttackStats()
                counterAttackRestartKey += 1

                SwordParryResult.Normal
            }

            else -> {
                // failParry runs first; the result is recorded afterwards, so it still reads
                // Failed when the call returns.
                failParry()
                parryResult = SwordParryResult.Failed
                SwordParryResult.Failed
            }
        }
    }
}
