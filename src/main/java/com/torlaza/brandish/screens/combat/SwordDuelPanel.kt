/*
 * Runs a motion-controlled sword duel test. A setup screen edits player and monster stats, and a
 * battle screen has the player parry enemy windups and swing during counterattacks. SwordDuelPanel
 * holds the screen, countdown and gesture-recording state, while SwordDuelController holds the
 * duel state. Three LaunchedEffect loops advance that state about every 16 ms: the parry timeline,
 * the counterattack clock and stamina recovery. Each recomposition reads the motion sensor,
 * records a 500 ms gesture once the sword moves, and sends a valid swing to handleSwordSwing or
 * handleCounterSwing depending on the phase. The countdown overlay blocks both the timeline loop
 * and recording until its onFinished clears countdownActive.
 */
package com.torlaza.brandish.screens.combat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.torlaza.brandish.R
import com.torlaza.brandish.animations.modifiers.attackWiggle
import com.torlaza.brandish.animations.modifiers.idleBreathe
import com.torlaza.brandish.animations.modifiers.screenShake
import com.torlaza.brandish.controllers.audio.SfxController
import com.torlaza.brandish.controllers.combat.sword.CounterSwingResult
import com.torlaza.brandish.controllers.combat.sword.SwordBattleConfigCalculator
import com.torlaza.brandish.controllers.combat.sword.SwordCombatServerEmulator
import com.torlaza.brandish.controllers.combat.sword.SwordDuelController
import com.torlaza.brandish.controllers.haptics.HapticController
import com.torlaza.brandish.models.combat.CombatStats
import com.torlaza.brandish.models.combat.sword.SwordDuelConfig
import com.torlaza.brandish.models.combat.sword.SwordDuelPhase
import com.torlaza.brandish.models.combat.sword.SwordParryResult
import com.torlaza.brandish.models.combat.sword.SwordTestScreen
import com.torlaza.brandish.sensors.GestureSummary
import com.torlaza.brandish.sensors.MotionSample
import com.torlaza.brandish.sensors.rememberMotionSensor
import com.torlaza.brandish.sensors.summarizeGesture
import com.torlaza.brandish.widgets.combat.CombatStatBar
import com.torlaza.brandish.widgets.combat.CombatTextPanel
import com.torlaza.brandish.widgets.combat.CombatantSprite
import com.torlaza.brandish.widgets.combat.FightCountdownOverlay
import com.torlaza.brandish.widgets.combat.ParryTimelineBar
import com.torlaza.brandish.widgets.combat.VerticalCombatStatBar
import kotlinx.coroutines.delay

/**
 * Entry composable for the duel test. It owns the controller for as long as it stays in
 * composition, and onBack is passed straight to both child screens.
 */
@Composable
fun SwordDuelPanel(onBack: () -> Unit) {
    val context = LocalContext.current
    val motionData = rememberMotionSensor()
    // Remembered so duel state survives recompositions; the effects and the scene all read and
    // write this one instance.
    val duel = remember { SwordDuelController() }

    var screen by remember { mutableStateOf(SwordTestScreen.Setup) }
    var fightCallout by remember { mutableStateOf(FightCallouts.random()) }
    var countdownActive by remember { mutableStateOf(false) }

    var isRecordingGesture by remember { mutableStateOf(false) }
    // Recording state lives here rather than in the controller, so the setup start, reset and
    // countdown finish must each clear it to avoid finishing a stale gesture.
    var gestureStartTime by remember { mutableStateOf(0L) }
    var gestureSamples by remember { mutableStateOf<List<MotionSample>>(emptyList()) }

    // Restarts whenever the screen, the countdown flag or the controller's timeline key changes.
    // Clearing countdownActive after the overlay is therefore enough to launch the parry timeline.
    LaunchedEffect(screen, countdownActive, duel.timelineRestartKey) {
        if (screen != SwordTestScreen.Duel || countdownActive || duel.phase != SwordDuelPhase.EnemyWindup) {
            return@LaunchedEffect
        }

        // Progress is measured from wall-clock time, so a late frame does not slow the timeline
        // down.
        val startedAt = System.currentTimeMillis()
        while (true) {
            val elapsed = System.currentTimeMillis() - startedAt
            // Resolved on every frame, so config changes take effect at once. For example, a 2000
            // ms timeline at 500 ms elapsed gives progress 0.25.
            val timelineMs = SwordBattleConfigCalculator.resolveParryTimelineMs(duel.config)
            duel.parryProgress = (elapsed.toFloat() / timelineMs).coerceIn(0f, 1f)

            // Stop once the player has parried or the windup is over.
            if (duel.parryAttempted || duel.phase != SwordDuelPhase.EnemyWindup) {
                break
            }

            // Reaching the end with no parry attempt counts as a failed parry, which plays the
            // damage sound before failParry updates the controller.
            if (duel.parryProgress >= 1f) {
                SfxController.playerDamage(context)
                duel.failParry()
                break
            }

            // About 16 ms per step, so progress advances at roughly display frame rate.
            delay(16)
        }
    }

    // Keyed only on the restart key, so it runs again only when the controller bumps that key; it
    // does nothing outside CounterAttack.
    LaunchedEffect(duel.counterAttackRestartKey) {
        if (duel.phase != SwordDuelPhase.CounterAttack) {
            return@LaunchedEffect
        }

        val startedAt = System.currentTimeMillis()
        val total = duel.counterAttackDurationMs

        while (true) {
            val elapsed = System.currentTimeMillis() - startedAt
            // Remaining time is clamped at zero, so the TIME bar never shows a negative value.
            duel.counterAttackRemainingMs = (total - elapsed).coerceAtLeast(0L)

            if (duel.counterAttackRemainingMs <= 0L) {
                // When time runs out, the swings gathered during the counterattack are turned into
                // a report and resolved against the current enemy HP.
                val report = duel.buildCounterAttackReport()
                val result = SwordCombatServerEmulator.resolveCounterAttack(report, duel.enemyHp)

                duel.enemyHp = result.monsterHpAfter
                // This text is set before the branch below, and both branches assign their own
                // message in the same pass.
                duel.message = "${result.damageDealt} damage! ${result.message}"
                duel.enemyDamageFlash()

                if (result.monsterKilled) {
                    duel.message = "Victory!"
                } else {
                    // A surviving enemy sends the duel back to the windup phase behind a new
                    // countdown. Clearing recording and parry state here keeps swings from the
                    // counterattack from counting as a parry.
                    fightCallout = FightCallouts.random()
                    countdownActive = true
                    isRecordingGesture = false
                    gestureSamples = emptyList()
                    duel.phase = SwordDuelPhase.EnemyWindup
                    duel.message = "Watch for the opening..."
                    duel.parryProgress = 0f
                    duel.parryAttempted = false
                }

                // Fires for both outcomes, before the loop exits.
                HapticController.counterAttackEnded(context)

                break
            }

            delay(16)
        }
    }

    // Fills stamina from 0 to 1 over staminaRecoveryMs, only during a counterattack and only while
    // stamina is not already ready.
    LaunchedEffect(duel.staminaRestartKey) {
        if (duel.phase != SwordDuelPhase.CounterAttack || duel.staminaReady) {
            return@LaunchedEffect
        }

        val startedAt = System.currentTimeMillis()
        val staminaTimeMs = SwordBattleConfigCalculator.resolveTiming(duel.config).staminaRecoveryMs

        while (true) {
            val elapsed = System.currentTimeMillis() - startedAt
            // For example, with 1200 ms recovery and 300 ms elapsed, progress is 0.25, which the
            // STA bar shows as 25.
            duel.staminaProgress = (elapsed.toFloat() / staminaTimeMs).coerceIn(0f, 1f)
            if (duel.staminaProgress >= 1f) {
                duel.staminaReady = true
                HapticController.staminaReady(context)
                break
            }

            delay(16)
        }
    }

    // The code below runs during composition, so one sample is taken per recomposition and the
    // sampling rate follows how often the sensor state changes.
    val currentTime = System.currentTimeMillis()
    // Either threshold is enough; rotationPower 10 with linearPower 7 counts as moving.
    val isMovingSword = motionData.rotationPower > 12f || motionData.linearPower > 6f
    // A new recording may start at any time during a counterattack, but in the windup only until
    // the first parry attempt. It never starts during the countdown.
    val canRecordNow = !isRecordingGesture && screen == SwordTestScreen.Duel && !countdownActive &&
            (duel.phase == SwordDuelPhase.CounterAttack || !duel.parryAttempted) && isMovingSword

    if (canRecordNow) {
        isRecordingGesture = true
        gestureStartTime = currentTime
        gestureSamples = emptyList()
    }

    // Samples are appended to a new list each time, so the state change is seen by Compose.
    if (isRecordingGesture) {
        gestureSamples = gestureSamples + MotionSample(
            currentTime,
            motionData.rotationPower,
            motionData.linearPower,
            motionData.gyroX,
            motionData.gyroY,
            motionData.gyroZ,
            motionData.accelX,
            motionData.accelY,
            motionData.accelZ
        )

        // The gesture closes once more than 500 ms have passed since its first sample, and it is
        // judged only then.
        if (currentTime - gestureStartTime > 500L) {
            isRecordingGesture = false
            val summary = summarizeGesture(gestureSamples)

            // A gesture that fails the swing check is dropped with no sound or feedback.
            if (isValidSwordSwing(summary)) {
                if (duel.phase == SwordDuelPhase.CounterAttack) {
                    // During a counterattack, a swing is either a hit, a swing made too early
                    // (fail sound and haptic), or ignored.
                    when (duel.handleCounterSwing()) {
                        CounterSwingResult.Hit -> SfxController.swordHit(context)
                        CounterSwingResult.TooEarly -> {
                            SfxController.swordFail(context)
                            HapticController.swordFail(context)
                        }
                        CounterSwingResult.Ignored -> Unit
                    }
                } else {
                    // Outside the counterattack, a swing is scored as a parry: Perfect and Normal
                    // both play the block sound, and Failed plays the damage sound.
                    when (duel.handleSwordSwing()) {
                        SwordParryResult.Perfect,
                        SwordParryResult.Normal -> SfxController.swordBlock(context)
                        SwordParryResult.Failed -> SfxController.playerDamage(context)
                        SwordParryResult.None -> Unit
                    }
                }
            }
        }
    }

    when (screen) {
        // Config edits go straight into the controller, so startDuel reads the values the sliders
        // last set.
        SwordTestScreen.Setup -> SwordDuelSetupScreen(
            config = duel.config,
            onConfigChanged = { duel.config = it },
            onStart = {
                fightCallout = FightCallouts.random()
                duel.startDuel()
                countdownActive = true
                isRecordingGesture = false
                gestureSamples = emptyList()
                screen = SwordTestScreen.Duel
            },
            onBack = onBack
        )
        SwordTestScreen.Duel -> {
            SwordDuelBattleScene(
                duel = duel,
                onReset = {
                    duel.startDuel()
                    fightCallout = FightCallouts.random()
                    countdownActive = true
                },
                onBack = onBack
            )

            // Drawn after the battle scene so it sits on top of it. Its messages end with the
            // callout picked at start, reset or counterattack end.
            if (countdownActive) {
                FightCountdownOverlay(
                    messages = listOf("Ready?", "Set?", "PARRY!", fightCallout),
                    onFinished = {
                        countdownActive = false
                        isRecordingGesture = false
                        gestureSamples = emptyList()
                        duel.restartParryTimeline()
                    }
                )
            }
        }
    }
}

/**
 * Both limits must be passed. A 0.5 s window leaves little room above the 450 ms active duration,
 * so the motion has to last nearly the whole recording.
 */
fun isValidSwordSwing(summary: GestureSummary): Boolean {
    return summary.peakRotation > 18f && summary.activeDurationMs > 450L
}

@Composable
fun SwordDuelSetupScreen(
    config: SwordDuelConfig,
    onConfigChanged: (SwordDuelConfig) -> Unit,
    onStart: () -> Unit,
    onBack: () -> Unit
) {
    // Scrolls because the two stat blocks of eight sliders each can be taller than the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("Sword Test Setup", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)

        // Edits are passed up as copies of the nested config, so the caller's state is replaced
        // rather than changed in place.
        EditableCombatantStats(
            title = "Player",
            hp = config.player.maxHp,
            stats = config.player.stats,
            onHpChanged = { onConfigChanged(config.copy(player = config.player.copy(maxHp = it))) },
            onStatsChanged = { onConfigChanged(config.copy(player = config.player.copy(stats = it))) }
        )

        EditableCombatantStats(
            title = "Monster",
            hp = config.enemy.maxHp,
            stats = config.enemy.stats,
            onHpChanged = { onConfigChanged(config.copy(enemy = config.enemy.copy(maxHp = it))) },
            onStatsChanged = { onConfigChanged(config.copy(enemy = config.enemy.copy(stats = it))) }
        )

        Button(modifier = Modifier.fillMaxWidth(), onClick = onStart) { Text("Start") }

        OutlinedButton(modifier = Modifier.fillMaxWidth(), onClick = onBack) { Text("Back") }
    }
}

/**
 * One block per combatant, with HP ranging from 1 to 100 and each stat from 1 to 30.
 */
@Composable
fun EditableCombatantStats(
    title: String,
    hp: Int,
    stats: CombatStats,
    onHpChanged: (Int) -> Unit,
    onStatsChanged: (CombatStats) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, fontWeight = FontWeight.Bold)
        StatSlider("HP", hp, 1, 100, onHpChanged)
        StatSlider("STR", stats.strength, 1, 30) { onStatsChanged(stats.copy(strength = it)) }
        StatSlider("DEX", stats.dexterity, 1, 30) { onStatsChanged(stats.copy(dexterity = it)) }
        StatSlider("CON", stats.constitution, 1, 30) { onStatsChanged(stats.copy(constitution = it)) }
        StatSlider("INT", stats.intelligence, 1, 30) { onStatsChanged(stats.copy(intelligence = it)) }
        StatSlider("PER", stats.perception, 1, 30) { onStatsChanged(stats.copy(perception = it)) }
        StatSlider("CHA", stats.charisma, 1, 30) { onStatsChanged(stats.copy(charisma = it)) }
        StatSlider("LUCK", stats.luck, 1, 30) { onStatsChanged(stats.copy(luck = it)) }
    }
}

/**
 * steps is set to max minus min minus 1, which gives one stop per integer: a 1..30 range has 28
 * steps, or 30 positions. toInt truncates any value between stops.
 */
@Composable
fun StatSlider(label: String, value: Int, min: Int, max: Int, onValueChanged: (Int) -> Unit) {
    Column {
        Text("$label: $value")
        Slider(
            value = value.toFloat(),
            onValueChange = { onValueChanged(it.toInt()) },
            valueRange = min.toFloat()..max.toFloat(),
            steps = max - min - 1
        )
    }
}

/**
 * Draws the battle from controller state alone. Its animation keys drive the shake, wiggle and
 * flash effects, and its phase chooses which timer bars to show.
 */
@Composable
fun SwordDuelBattleScene(
    duel: SwordDuelController,
    onReset: () -> Unit,
    onBack: () -> Unit
) {
    // Picked once and remembered, so the backdrop stays the same across recompositions of the
    // scene.
    val backdrop = remember { CombatBackdropController.pickBackdrop(CombatBiome.Any) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .screenShake(duel.screenShakeKey, 18f, 8, 260)
    ) {
        Image(
            painter = painterResource(backdrop),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Darkens the backdrop by 20 percent so the white text and bars stand out.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.20f))
        )

        CombatantSprite(
            baseSprite = R.drawable.test_mob,
            modifier = Modifier
                .align(Alignment.Center)
                .idleBreathe(spriteSize = 224.dp)
                .attackWiggle(duel.enemyAttackAnimationKey, 12f, 260),
            size = 224.dp,
            damageFlashTrigger = duel.enemyDamageAnimationKey
        )

        CombatTextPanel(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(start = 20.dp, top = 28.dp, end = 20.dp)
                .fillMaxWidth()
        ) {
            CombatStatBar(duel.config.enemy.name, duel.enemyHp, duel.config.enemy.maxHp)
        }

        // Bottom offsets stack the HUD from the bottom up: buttons at 24, player HP at 92, message
        // at 178 and the parry timeline at 230.
        CombatTextPanel(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 20.dp, end = 20.dp, bottom = 178.dp)
                .fillMaxWidth()
        ) {
            Text(
                text = duel.message,
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineSmall
            )
        }

        if (duel.phase == SwordDuelPhase.CounterAttack) {
            // A zero duration shows an empty bar instead of dividing by zero. With 1500 ms left of
            // 3000 ms, the TIME bar shows 50.
            val timeFraction = if (duel.counterAttackDurationMs > 0L) {
                (duel.counterAttackRemainingMs.toFloat() / duel.counterAttackDurationMs).coerceIn(0f, 1f)
            } else {
                0f
            }
            // Truncated to a percentage, so a progress of 0.734 shows as 73.
            val staminaFill = (duel.staminaProgress * 100f).toInt()

            VerticalCombatStatBar(
                label = "STA",
                value = staminaFill,
                maxValue = 100,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 18.dp)
            )

            VerticalCombatStatBar(
                label = "TIME",
                value = (timeFraction * 100f).toInt(),
                maxValue = 100,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 18.dp),
                barColor = Color(0xFF4CAF50)
            )
        } else {
            // The parry window runs from 1 minus the resolved width up to the end. A width of 0.3,
            // for example, opens the window at 0.7 of the timeline.
            ParryTimelineBar(
                progress = duel.parryProgress,
                parryStart = 1f - SwordBattleConfigCalculator.resolveParryWidth(
                    playerStrength = duel.config.player.stats.strength,
                    mobStrength = duel.config.enemy.stats.strength
                ),
                parryEnd = 1f,
                perfectWidth = SwordBattleConfigCalculator.resolvePerfectWidth(
                    playerPerception = duel.config.player.stats.perception,
                    mobDexterity = duel.config.enemy.stats.dexterity
                ),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 20.dp, end = 20.dp, bottom = 230.dp)
                    .height(34.dp)
            )
        }

        CombatTextPanel(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 20.dp, end = 20.dp, bottom = 92.dp)
                .fillMaxWidth()
        ) {
            CombatStatBar(
                label = "You",
                value = duel.playerHp,
                maxValue = duel.config.player.maxHp
            )
        }

        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 20.dp, end = 20.dp, bottom = 24.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedButton(modifier = Modifier.weight(1f), onClick = onReset) { Text("Reset") }
            Button(modifier = Modifier.weight(1f), onClick = onBack) { Text("Back") }
        }
    }
}
