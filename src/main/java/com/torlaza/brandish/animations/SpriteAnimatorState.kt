/*
 * Holds Compose-observable counters that request sprite animations; each method bumps one counter,
 * so effects keyed on that value run again.
 */
package com.torlaza.brandish.animations

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

class SpriteAnimatorState {
    /**
     * A count of 0 means the animation was never requested; the modifiers shown skip trigger 0.
     */
    var attackVersion by mutableIntStateOf(0)
    var damageVersion by mutableIntStateOf(0)
    var dodgeVersion by mutableIntStateOf(0)
    var deathVersion by mutableIntStateOf(0)

    fun attack() {
        attackVersion++
    }

    fun damage() {
        damageVersion++
    }

    fun dodge() {
        dodgeVersion++
    }
}
