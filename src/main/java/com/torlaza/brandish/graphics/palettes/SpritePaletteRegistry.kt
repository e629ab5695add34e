package com.torlaza.brandish.graphics.palettes

import com.torlaza.brandish.graphics.ColorRamp
import com.torlaza.brandish.graphics.EffectPalettes
import com.torlaza.brandish.graphics.MaterialPalettes

/**
 * Single indexed lookup for the material, effect and dye palettes,
 * keyed by lowercase names.
 */
object SpritePaletteRegistry {

    /**
     * Palette keys (lowercase, snake_case) mapped to their ramps, followed by
     * every dye palette under its lowercased key.
     */
    private val palettes: Map<String, ColorRamp> = mapOf(
        "copper" to MaterialPalettes.copper,
        "bronze" to MaterialPalettes.bronze,
        "iron" to MaterialPalettes.iron,
        "steel" to MaterialPalettes.steel,
        "silver" to MaterialPalettes.silver,
        "gold" to MaterialPalettes.gold,
        "platinum" to MaterialPalettes.platinum,
        "leather" to MaterialPalettes.leather,
        "studded_leather" to MaterialPalettes.studdedLeather,
        "banded_leather" to MaterialPalettes.bandedLeather,
        "reinforced_leather" to MaterialPalettes.reinforcedLeather,
        "burlap" to MaterialPalettes.burlap,
        "linen" to MaterialPalettes.linen,
        "wool" to MaterialPalettes.wool,
        "silk" to MaterialPalettes.silk,
        // Effect palettes
        "fire_normal" to EffectPalettes.fireNormal,
        "fire_normal_shimmer" to EffectPalettes.fireNormalShimmer,
        "spirit_normal" to EffectPalettes.spiritNormal,
        "spirit_shimmer" to EffectPalettes.spiritShimmer,
    ) + DyePalettes.All.associate { it.key.lowercase() to it.ramp }

    /** Returns the ramp for [key]; falls back to [fallback] when missing. */
    fun get(key: String?, fallback: ColorRamp): ColorRamp =
        key?.trim()?.lowercase()?.let { palettes[it] } ?: fallback

    /** Returns null instead of a default when [key] isn't registered. */
    fun getOrNull(key: String?): ColorRamp? =
        key?.trim()?.lowercase()?.let { palettes[it] }

    /** All known keys, sorted. */
    val keys: List<String> get() = palettes.keys.sorted()
}
