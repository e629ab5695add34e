/*
 * Names the three outcomes a counter swing can have in the duel.
 */
package com.torlaza.brandish.controllers.combat.sword

enum class CounterSwingResult {
    Hit,
    TooEarly,
    Ignored
}
