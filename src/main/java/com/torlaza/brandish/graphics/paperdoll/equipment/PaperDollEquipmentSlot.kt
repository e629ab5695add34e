/*
 * Lists the slots an item can occupy. fromKey matches a slot name case-insensitively, so
 * "hat_addon" gives HAT_ADDON. It does not trim the input, and it returns null for an unknown
 * name.
 */
package com.torlaza.brandish.graphics.paperdoll.equipment

enum class PaperDollEquipmentSlot {
    WEAPON,
    SHIELD,

    HAT_DECO,
    HAT,
    HAT_ADDON,
    CLOAK,
    TORSO,

    GLOVES,
    LEGS,
    FOOTWEAR,

    BACK_DECO,
    NECKLACE,
    BELT,
    RING_LEFT,
    RING_RIGHT,
    DECO,

    FACE;


    companion object {
        fun fromKey(value: String): PaperDollEquipmentSlot? {
            return entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
        }
    }
}
