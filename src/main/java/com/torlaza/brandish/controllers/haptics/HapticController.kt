/*
 * Maps game events such as parries, hits, stamina recovery and damage to short vibrations. Each
 * public event method either fires one one-shot pulse or plays a waveform pattern. Both paths look
 * up the device vibrator first and do nothing when none is available. The object holds no state,
 * so calls may come in any order.
 */
package com.torlaza.brandish.controllers.haptics

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

object HapticController {

    fun parrySuccess(context: Context) {
        vibrate(context, 70L)
    }

    fun perfectParry(context: Context) {
        // Waveform values alternate wait and vibrate times in milliseconds, starting with a 0 ms
        // wait. Here that gives 60 on, 40 off and 90 on, about 190 ms in all. A repeat of -1 plays
        // the pattern once.
        vibratePattern(context, longArrayOf(0L, 60L, 40L, 90L), repeat = -1)
    }

    fun staminaReady(context: Context) {
        vibratePattern(context, longArrayOf(0L, 75L, 50L, 75L), repeat = -1)
    }

    fun counterAttackEnded(context: Context) {
        vibratePattern(context, longArrayOf(0L, 220L, 60L, 220L, 60L, 220L), repeat = -1)
    }

    fun playerDamaged(context: Context) {
        vibratePattern(context, longArrayOf(0L, 90L, 40L, 90L), repeat = -1)
    }

    fun enemyHit(context: Context) {
        vibrate(context, 45L)
    }

    fun swordFail(context: Context) {
        vibratePattern(context, longArrayOf(0L, 25L, 30L, 25L), repeat = -1)
    }

    private fun vibrate(context: Context, durationMs: Long) {
        // A null vibrator ends the call silently, so callers need no device checks.
        val vibrator = getVibrator(context) ?: return
        vibrator.vibrate(
            VibrationEffect.createOneShot(
                durationMs,
                VibrationEffect.DEFAULT_AMPLITUDE
            )
        )
    }

    private fun vibratePattern(context: Context, pattern: LongArray, repeat: Int) {
        val vibrator = getVibrator(context) ?: return
        vibrator.vibrate(
            VibrationEffect.createWaveform(
                pattern,
                repeat
            )
        )
    }

    private fun getVibrator(context: Context): Vibrator? {
        // On API 31 and later the vibrator comes from VibratorManager. Older versions ask for the
        // Vibrator service directly.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val manager = context.getSystemService(VibratorManager::class.java)
            manager?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Vibrator::class.java)
        }
    }
}
