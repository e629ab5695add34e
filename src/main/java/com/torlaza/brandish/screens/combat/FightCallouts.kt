/*
 * Supplies a random battle-start phrase from a fixed list of fifty literal strings. random() draws
 * from all with no memory of earlier picks, so the same callout can repeat on back-to-back calls.
 */
package com.torlaza.brandish.screens.combat

object FightCallouts {

    /**
     * Each entry is equally likely, so any one phrase has a 1 in 50 chance per call. A duplicate
     * entry would double its odds.
     */
    val all = listOf(
        "Fight!",
        "Begin!",
        "Draw steel!",
        "Have at thee!",
        "Clash!",
        "Engage!",
        "Strike true!",
        "To battle!",
        "Blades up!",
        "Show them steel!",
        "Make it count!",
        "No mercy!",
        "Stand your ground!",
        "Let the duel begin!",
        "Steel yourself!",
        "Prove your mettle!",
        "Cut them down!",
        "Hold fast!",
        "Now!",
        "Go!",
        "Attack!",
        "Defend yourself!",
        "Face your foe!",
        "Time to fight!",
        "Weapons ready!",
        "Into the fray!",
        "Start the duel!",
        "Let sparks fly!",
        "Draw!",
        "Parry and strike!",
        "Eyes up!",
        "Guard high!",
        "Mind the blade!",
        "Watch their hands!",
        "Wait for it!",
        "Find the opening!",
        "Take your shot!",
        "Press the attack!",
        "Duel!",
        "Begin the bout!",
        "Ring the bell!",
        "Make your move!",
        "Steel sings!",
        "The fight is on!",
        "Dance with danger!",
        "Earn your glory!",
        "Step in!",
        "Brace!",
        "Test your blade!",
        "Survive this!"
    )

    /**
     * List.random() throws NoSuchElementException if all is empty.
     */
    fun random(): String {
        return all.random()
    }
}
