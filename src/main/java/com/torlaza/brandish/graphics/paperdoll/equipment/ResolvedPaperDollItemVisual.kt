/*
 * Pairs a paper-doll item style with its resolved primary and secondary colour ramps and an
 * optional sprite effect.
 */
package com.torlaza.brandish.graphics.paperdoll.equipment

import com.torlaza.brandish.graphics.ColorRamp
import com.torlaza.brandish.graphics.effects.SpriteEffectDefinition

data class ResolvedPaperDollItemVisual(
    val item: PaperDollItemStyle,
    val primaryRamp: ColorRamp,
    val secondaryRamp: ColorRamp,
    val effect: SpriteEffectDefinition?
)
