/*
 * Looks up sprite effect definitions by a normalized string key and lists the selectable keys,
 * with "none" standing for no effect.
 */
package com.torlaza.brandish.graphics.effects

import com.torlaza.brandish.graphics.EffectPalettes

object SpriteEffectRegistry {

    private val effects = mapOf(
        "fire_shimmer_primary" to SpriteEffectDefinition(
            "fire_shimmer_primary",
            SpriteTintChannel.PRIMARY,
            EffectPalettes.fireNormalShimmer,
            210L,
            130L,
            0.18f
        ),

        "fire_shimmer_secondary" to SpriteEffectDefinition(
            "fire_shimmer_secondary",
            SpriteTintChannel.SECONDARY,
            EffectPalettes.fireNormalShimmer,
            210L,
            130L,
            0.18f
        ),

        "spirit_shimmer_primary" to SpriteEffectDefinition(
            "spirit_shimmer_primary",
            SpriteTintChannel.PRIMARY,
            EffectPalettes.spiritShimmer,
            320L,
            180L,
            0.1f
        )
    )

    fun get(key: String?): SpriteEffectDefinition? {
        // The "none" test runs before trimming, so " none " reaches the map lookup, misses and
        // still yields null; other keys are trimmed and lowercased, so " Fire_Shimmer_Primary "
        // matches.
        if (key == null || key.equals("none", ignoreCase = true)) return null
        return effects[key.trim().lowercase()]
    }

    /**
     * Gives "none" first, then the sorted keys: none, fire_shimmer_primary,
     * fire_shimmer_secondary, spirit_shimmer_primary.
     */
    fun getKeys(): List<String> = listOf("none") + effects.keys.sorted()
}
