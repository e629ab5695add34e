/*
 * The two screens of the sword test: setup, then duel.
 */
package com.torlaza.brandish.models.combat.sword

enum class SwordTestScreen {
    Setup,
    Duel
}
