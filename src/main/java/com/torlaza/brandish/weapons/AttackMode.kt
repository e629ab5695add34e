/*
 * Six attack modes as plain constants with no attached data.
 */
package com.torlaza.brandish.weapons

enum class AttackMode {
    Sword,
    Dagger,
    Bow,
    Crossbow,
    Gun,
    Spell
}
