/*
 * Lists duel phases, with Victory and Defeat declared last as the outcomes.
 */
package com.torlaza.brandish.models.combat.sword

enum class SwordDuelPhase {
    PlayerReady,
    EnemyWindup,
    ParryWindow,
    EnemyStrike,
    Recovering,
    CounterAttack,
    Victory,
    Defeat
}
