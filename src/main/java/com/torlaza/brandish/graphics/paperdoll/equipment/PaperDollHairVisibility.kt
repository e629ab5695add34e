/*
 * Sets how an item affects hair drawing. fromKey trims the key and matches it case-insensitively,
 * and falls back to SHOW_ALL for a null or unknown key.
 */
package com.torlaza.brandish.graphics.paperdoll.equipment

enum class PaperDollHairVisibility {
    SHOW_ALL,
    HIDE_INCOMPATIBLE,
    HIDE_ALL;

    companion object {
        fun fromKey(value: String?): PaperDollHairVisibility {
            return entries.firstOrNull {
                it.name.equals(value?.trim(), ignoreCase = true)
            } ?: SHOW_ALL
        }
    }
}
