/*
 * Plays one randomly chosen attack clip for an attack mode, using a fresh MediaPlayer for each
 * call that releases itself when playback finishes.
 */
package com.torlaza.brandish.audio

import android.content.Context
import android.media.MediaPlayer
import com.torlaza.brandish.R
import com.torlaza.brandish.weapons.AttackMode

fun playAttackSound(context: Context, attackMode: AttackMode) {
    val soundResources = when (attackMode) {
        AttackMode.Sword -> listOf(R.raw.sword_damage_1, R.raw.sword_damage_2, R.raw.sword_damage_3)
        AttackMode.Dagger -> listOf(R.raw.dagger1, R.raw.dagger2, R.raw.dagger3)
        AttackMode.Bow -> listOf(R.raw.bow1, R.raw.bow2)
        AttackMode.Crossbow -> listOf(R.raw.crossbow1, R.raw.crossbow2)
        AttackMode.Gun -> listOf(R.raw.gun1)
        AttackMode.Spell -> emptyList()
    }

    // Spell has no clips and so stays silent; random() would throw on an empty list.
    if (soundResources.isEmpty()) return
    val soundResource = soundResources.random()

    val mediaPlayer = MediaPlayer.create(context, soundResource)
    // Nothing else keeps a reference to the player, so releasing it on completion is what frees
    // it.
    mediaPlayer.setOnCompletionListener {
        it.release()
    }
    mediaPlayer.start()
}
