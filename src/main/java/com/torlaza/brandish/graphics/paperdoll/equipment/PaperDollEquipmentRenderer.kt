/*
 * Turns an equipment item into a bitmap for one visual layer of the paper doll. Both public entry
 * points pick the item's sprite key for the requested layer, look it up as an Android drawable
 * resource by name, and hand the id to PaperDollSpriteLoader together with the body type.
 * loadAndRecolor then recolors that cell in three passes: skin first, then the teal placeholder
 * ramp, then the yellow one. A null item, a layer with no sprite key, or a name with no matching
 * drawable makes either entry point return null rather than throw.
 */
package com.torlaza.brandish.graphics.paperdoll.equipment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color

import com.torlaza.brandish.graphics.ColorRamp
import com.torlaza.brandish.graphics.paperdoll.PaperDollBitmapTools
import com.torlaza.brandish.graphics.paperdoll.PaperDollBodyType
import com.torlaza.brandish.graphics.paperdoll.PaperDollSpriteLoader
import com.torlaza.brandish.graphics.paperdoll.SkinTone

object PaperDollEquipmentRenderer {

    /**
     * Teal placeholder ramp in the source sprites, replaced by the primary ramp.
     */
    private val sourcePrimaryRamp = listOf(
        Color.parseColor("#008080"),
        Color.parseColor("#00A8A8"),
        Color.parseColor("#00D0D0"),
        Color.parseColor("#00FFFF")
    )

    /**
     * Yellow placeholder ramp in the source sprites, replaced by the secondary ramp.
     */
    private val sourceSecondaryRamp = listOf(
        Color.parseColor("#808000"),
        Color.parseColor("#B0B000"),
        Color.parseColor("#D8D800"),
        Color.parseColor("#FFFF00")
    )

    /**
     * Maps each visual layer to its matching sprite key field, and returns null when the item has
     * no sprite for that layer. Because this when has no else branch, adding a value to
     * PaperDollItemVisualLayer requires a branch here.
     */
    private fun resolveSpriteKey(
        item: PaperDollItemStyle,
        visualLayer: PaperDollItemVisualLayer
    ): String? {
        return when (visualLayer) {
            PaperDollItemVisualLayer.MAIN -> item.spriteKey
            PaperDollItemVisualLayer.FRONT -> item.frontSpriteKey
            PaperDollItemVisualLayer.BACK -> item.backSpriteKey
            PaperDollItemVisualLayer.ADDON -> item.addonSpriteKey
            PaperDollItemVisualLayer.DECO -> item.decoSpriteKey
        }
    }

    fun loadAndRecolor(
        context: Context,
        item: PaperDollItemStyle?,
        bodyType: PaperDollBodyType,
        skinTone: SkinTone,
        primaryRamp: ColorRamp,
        secondaryRamp: ColorRamp,
        visualLayer: PaperDollItemVisualLayer = PaperDollItemVisualLayer.MAIN
    ): Bitmap? {
        if (item == null) {
            return null
        }

        val spriteKey = resolveSpriteKey(item, visualLayer) ?: return null

        // getIdentifier returns 0 when no drawable has this name, which is caught just below.
        val drawableId = context.resources.getIdentifier(
            spriteKey,
            "drawable",
            context.packageName
        )
        if (drawableId == 0) {
            return null
        }

        val cell = loadSourceCell(
            context = context,
            item = item,
            bodyType = bodyType,
            visualLayer = visualLayer
        ) ?: return null

        // Each pass takes the previous pass's bitmap, so the skin, primary and secondary
        // replacements all land on one image.
        val withSkin = PaperDollBitmapTools.recolorSkin(cell, skinTone.ramp)
        val withPrimary = PaperDollBitmapTools.recolorRamp(
            withSkin,
            sourcePrimaryRamp,
            primaryRamp
        )
        return PaperDollBitmapTools.recolorRamp(
            withPrimary,
            sourceSecondaryRamp,
            secondaryRamp
        )
    }

    /**
     * Returns the cell before any recoloring, so the teal and yellow placeholder colors are still
     * in it. loadAndRecolor builds on this result.
     */
    fun loadSourceCell(
        context: Context,
        item: PaperDollItemStyle?,
        bodyType: PaperDollBodyType,
        visualLayer: PaperDollItemVisualLayer = PaperDollItemVisualLayer.MAIN
    ): Bitmap? {
        if (item == null) {
            return null
        }

        val spriteKey = resolveSpriteKey(item, visualLayer) ?: return null

        val drawableId = context.resources.getIdentifier(
            spriteKey,
            "drawable",
            context.packageName
        )
        if (drawableId == 0) {
            return null
        }

        return PaperDollSpriteLoader.loadCell(context, drawableId, bodyType)
    }
}
