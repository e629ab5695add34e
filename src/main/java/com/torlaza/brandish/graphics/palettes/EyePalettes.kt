/*
 * Defines the fixed set of eye colours, each an EyePalette holding one colour parsed from a hex
 * string when the object is first used, and resolves keys to them case-insensitively with brown as
 * the fallback.
 */
package com.torlaza.brandish.graphics.palettes

import android.graphics.Color

/**
 * Eye colour options. Each carries a single fill colour.
 */
object EyePalettes {

    val brown = EyePalette("brown", "Brown", Color.parseColor("#6E4528"))
    val darkBrown = EyePalette("dark_brown", "Dark Brown", Color.parseColor("#3D281D"))
    val hazel = EyePalette("hazel", "Hazel", Color.parseColor("#8A7138"))
    val green = EyePalette("green", "Green", Color.parseColor("#4F8D52"))
    val blue = EyePalette("blue", "Blue", Color.parseColor("#4E8EC8"))
    val gray = EyePalette("gray", "Gray", Color.parseColor("#87939D"))
    val amber = EyePalette("amber", "Amber", Color.parseColor("#D28B26"))
    val violet = EyePalette("violet", "Violet", Color.parseColor("#8E61B5"))
    val red = EyePalette("red", "Red", Color.parseColor("#C83D3D"))

    /**
     * get returns the first case-insensitive key match from this list, so get("HAZEL") yields
     * hazel; a palette left out of this list is never found.
     */
    val all: List<EyePalette> = listOf(
        brown, darkBrown, hazel, green, blue, gray, amber, violet, red,
    )

    /** Case-insensitive lookup by key; unknown keys fall back to [brown]. */
    fun get(key: String): EyePalette =
        all.firstOrNull { it.key.equals(key, ignoreCase = true) } ?: brown
}
