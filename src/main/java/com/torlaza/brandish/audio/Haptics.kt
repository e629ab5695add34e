/*
 * Triggers short device vibrations for game events; each call looks up the system vibrator and
 * silently does nothing if there is none, if the lookup fails, or if vibrating throws. Attack
 * pulses run through the main looper after an optional delay, with a length chosen by attack mode.
 * The ready cue chains two Dagger pulses, the charge cue uses a fixed 90 ms pulse at a strength
 * the caller gives, and the tick cue uses a predefined heavy click where the platform has it. No
 * state is shared between calls.
 */
package com.torlaza.brandish.audio

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.torlaza.brandish.weapons.AttackMode

fun playAttackHaptic(
    context: Context,
    attackMode: AttackMode,
    delayMs: Long = 0L
) {
    // Posting to the main looper runs the vibration on the main thread after delayMs, even when
    // called from another thread; with a delay of 0 it still runs on a later loop pass, not
    // inline.
    val handler = Handler(Looper.getMainLooper())

    handler.postDelayed({
        val vibrator = try {
            // From API 31 the vibrator comes from VibratorManager; older releases use the
            // deprecated service lookup, where the safe cast gives null on a mismatch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val manager =
                    context.getSystemService(VibratorManager::class.java)
                manager?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
        } catch (_: Exception) {
            null
        } ?: return@postDelayed

        if (!vibrator.hasVibrator()) return@postDelayed

        // Pulse length in milliseconds per mode, e.g. Spell 120 ms (longest) and Dagger 35 ms
        // (shortest); this when has no else, so a new AttackMode value needs its own branch here.
        val durationMs = when (attackMode) {
            AttackMode.Sword -> 90L
            AttackMode.Dagger -> 35L
            AttackMode.Bow -> 50L
            AttackMode.Crossbow -> 70L
            AttackMode.Gun -> 45L
            AttackMode.Spell -> 120L
        }

        // A failing vibrate call, such as a SecurityException when the permission is absent, is
        // swallowed so the caller keeps running.
        try {
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    durationMs,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } catch (_: Exception) {
        }
    }, delayMs)
}

/**
 * Plays two 35 ms Dagger pulses, the second posted 120 ms after the first, which leaves a gap of
 * roughly 85 ms (120 - 35) between them.
 */
fun playReadyHaptic(context: Context) {
    playAttackHaptic(context = context, attackMode = AttackMode.Dagger, delayMs = 0L)

    Handler(Looper.getMainLooper()).postDelayed({
        playAttackHaptic(context = context, attackMode = AttackMode.Dagger, delayMs = 0L)
    }, 120L)
}

fun playChargeHaptic(context: Context, amplitude: Int) {
    val vibrator = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val manager = context.getSystemService(VibratorManager::class.java)
            manager?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }
    } catch (_: Exception) {
        null
    } ?: return

    if (!vibrator.hasVibrator()) return

    // createOneShot accepts 1..255 or DEFAULT_AMPLITUDE; clamping maps 0 to 1 and 300 to 255, so
    // any negative input, including -1, becomes the weakest pulse.
    val safeAmplitude = amplitude.coerceIn(
        1,
        255
    )

    try {
        vibrator.vibrate(
            VibrationEffect.createOneShot(
                90L,
                safeAmplitude
            )
        )
    } catch (_: Exception) {
    }
}

fun playTickHaptic(
    context: Context
) {
    val vibrator = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val manager =
                context.getSystemService(VibratorManager::class.java)
            manager?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE)
                    as? Vibrator
        }
    } catch (_: Exception) {
        null
    } ?: return

    if (!vibrator.hasVibrator()) return

    try {

        // Predefined effects need API 29; older devices get a 25 ms one-shot at default amplitude
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            vibrator.vibrate(
                VibrationEffect.createPredefined(
                    VibrationEffect.EFFECT_HEAVY_CLICK
                )
            )

        } else {

            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    25L,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        }

    } catch (_: Exception) {
    }
}
