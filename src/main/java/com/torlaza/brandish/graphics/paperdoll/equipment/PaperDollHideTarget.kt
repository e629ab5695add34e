/*
 * Names the paper-doll layers an item can hide. fromKey trims the input and matches it
 * case-insensitively, and returns null for an unknown name so callers can skip it.
 */
package com.torlaza.brandish.graphics.paperdoll.equipment

enum class PaperDollHideTarget {
    EXPRESSION,
    EYES,
    FACIAL_HAIR,
    HAIR_FRONT,
    HAIR_BACK,
    FACE,
    HAT_ADDON,
    HAT,
    HAT_DECO,
    CLOAK_FRONT,
    CLOAK_BACK;

    companion object {
        fun fromKey(value: String): PaperDollHideTarget? {
            return entries.firstOrNull { it.name.equals(value.trim(), ignoreCase = true) }
        }
    }
}
