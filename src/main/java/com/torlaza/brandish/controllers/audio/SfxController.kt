/*
 * A process-wide singleton that plays short UI and combat effects through one shared SoundPool.
 * initialize builds the pool (up to 8 simultaneous streams, game and sonification attributes) and
 * starts loading every listed clip, keyed by raw resource id. Each public event method picks one
 * clip, or a random one from a set, and plays it by its loaded sample id. Any play call
 * initializes on demand, and release tears everything down so that the next play rebuilds the pool
 * and reloads the clips.
 */
package com.torlaza.brandish.controllers.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.torlaza.brandish.R

object SfxController {
  /**
   * Limit on concurrent streams; once it is reached, SoundPool may stop an existing stream to make
   * room.
   */
  private const val MAX_STREAMS = 8

  private var soundPool: SoundPool? = null
  /**
   * Maps a raw resource id to the sample id returned by load; only preloaded resources get an
   * entry, so playing any other resource is silent.
   */
  private val loadedSoundIds = mutableMapOf<Int, Int>()
  /**
   * Holds the same keys as loadedSoundIds and lets loadSound skip a resource it has already
   * loaded.
   */
  private val loadedSoundResources = mutableSetOf<Int>()

  private var isInitialized = false

  fun initialize(context: Context) {
    // Repeat calls do nothing until release clears the flag.
    if (isInitialized) return

    val audioAttributes =
            AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()

    soundPool =
            SoundPool.Builder()
                    .setMaxStreams(MAX_STREAMS)
                    .setAudioAttributes(audioAttributes)
                    .build()

    // Loading uses the application context so that the pool does not hold on to an activity.
    preloadSounds(context.applicationContext)
    isInitialized = true
  }

  /**
   * Sample ids die with the pool, so both maps are cleared; otherwise a later play would use stale
   * ids.
   */
  fun release() {
    soundPool?.release()
    soundPool = null
    loadedSoundIds.clear()
    loadedSoundResources.clear()
    isInitialized = false
  }

  fun swordHit(context: Context) {
    val sounds = listOf(R.raw.sword_1, R.raw.sword_2, R.raw.sword_3)
    playRandom(context, sounds)
  }

  fun swordBlock(context: Context) {
    val sounds =
            listOf(
                    R.raw.sword_block_1,
                    R.raw.sword_block_2,
                    R.raw.sword_block_3,
            )

    playRandom(context, sounds)
  }

  /**
   * Reuses the same sword_damage clips that SoundManager plays for Sword attacks.
   */
  fun playerDamage(context: Context) {
    val sounds =
            listOf(
                    R.raw.sword_damage_1,
                    R.raw.sword_damage_2,
                    R.raw.sword_damage_3,
            )

    playRandom(context, sounds)
  }

  fun swordFail(context: Context) {
    play(context, R.raw.sword_fail)
  }

  fun countdownBlip(context: Context) {
    play(context, R.raw.countdown_blip)
  }

  fun countdownBell(context: Context) {
    play(context, R.raw.countdown_bell)
  }

  fun tabNavigation(context: Context) {
    playRandom(context, listOf(R.raw.tab_nav1, R.raw.tab_nav2))
  }

  fun selectorButtonLeft(context: Context) {
    play(context, R.raw.button_left)
  }

  fun selectorButtonRight(context: Context) {
    play(context, R.raw.button_right)
  }
  fun randomizePress(context: Context) {
    play(context, R.raw.randomize)
  }

  /**
   * This is the only list of loaded clips; a resource passed to play must appear here, or play
   * returns without sound.
   */
  private fun preloadSounds(context: Context) {
    listOf(
            R.raw.sword_1,
            R.raw.sword_2,
            R.raw.sword_3,
            R.raw.sword_block_1,
            R.raw.sword_block_2,
            R.raw.sword_block_3,
            R.raw.sword_damage_1,
            R.raw.sword_damage_2,
            R.raw.sword_damage_3,
            R.raw.sword_fail,
            R.raw.countdown_blip,
            R.raw.countdown_bell,
            R.raw.tab_nav1,
            R.raw.tab_nav2,
            R.raw.button_left,
            R.raw.button_right,
            R.raw.randomize,
    ).forEach { soundResource -> loadSound(context, soundResource) }
  }

  private fun loadSound(context: Context, soundResource: Int) {
    if (loadedSoundResources.contains(soundResource)) return

    // With no pool, nothing is recorded, so the resource can still load on a later call.
    soundPool?.let { pool ->
      val loadedSoundId = pool.load(context, soundResource, 1)

      loadedSoundIds[soundResource] = loadedSoundId
      loadedSoundResources.add(soundResource)
    }
  }

  private fun play(context: Context, soundResource: Int) {
    ensureInitialized(context)

    // A resource that was never loaded exits silently.
    val loadedSoundId = loadedSoundIds[soundResource] ?: return

    // Full left and right volume, priority 1, loop 0 (play once), rate 1f (normal speed).
    soundPool?.play(loadedSoundId, 1f, 1f, 1, 0, 1f)
  }

  private fun playRandom(context: Context, sounds: List<Int>) {
    if (sounds.isEmpty()) return

    play(context, sounds.random())
  }

  /**
   * Lets the event methods be called before any explicit initialize.
   */
  private fun ensureInitialized(context: Context) {
    if (!isInitialized) {
      initialize(context.applicationContext)
    }
  }
}
