/*
 * Turns an optional item style and tint override into a resolved visual, picking palette keys with
 * override precedence and fetching ramps and effect from shared registries.
 */
package com.torlaza.brandish.graphics.paperdoll.equipment

import com.torlaza.brandish.graphics.ColorRamp
import com.torlaza.brandish.graphics.effects.SpriteEffectRegistry
import com.torlaza.brandish.graphics.palettes.SpritePaletteRegistry

object PaperDollItemVisualResolver {
    fun resolve(
        item: PaperDollItemStyle?,
        override: PaperDollItemTintOverride?,
        fallbackPrimary: ColorRamp,
        fallbackSecondary: ColorRamp,
    ): ResolvedPaperDollItemVisual? {
        if (item == null) {
            return null
        }
        // A null override key falls through to the item's own key, so an override can replace one
        // palette while keeping the other.
        val primaryKey = override?.primaryPaletteKey ?: item.primaryPaletteKey
        val secondaryKey = override?.secondaryPaletteKey ?: item.secondaryPaletteKey
        // The effect comes only from the override, since the item style has no effect key.
        return ResolvedPaperDollItemVisual(
            item = item,
            primaryRamp = SpritePaletteRegistry.get(primaryKey, fallbackPrimary),
            secondaryRamp = SpritePaletteRegistry.get(secondaryKey, fallbackSecondary),
            effect = SpriteEffectRegistry.get(override?.effectKey),
        )
    }
}
