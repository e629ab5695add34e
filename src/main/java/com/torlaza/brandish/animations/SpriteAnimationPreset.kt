/*
 * Lists the sprite animation presets: None plus three named effects.
 */
package com.torlaza.brandish.animations

enum class SpriteAnimationPreset {
    None,
    AttackWiggle,
    DamageFlash,
    DodgeSkew
}
