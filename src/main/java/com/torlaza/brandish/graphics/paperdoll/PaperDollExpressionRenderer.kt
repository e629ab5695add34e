/*
 * Produces a recolored expression sprite. loadAndRecolor resolves the style's spriteKey to a
 * drawable resource and loads that body type's cell. It then swaps the skin ramp and replaces one
 * fixed eye color with the chosen palette color. A style with no sprite, or with a name that
 * resolves to no drawable, yields null instead of a bitmap.
 */
package com.torlaza.brandish.graphics.paperdoll

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.torlaza.brandish.graphics.palettes.EyePalette

object PaperDollExpressionRenderer {

    private val sourceEyeColor =
        Color.parseColor("#00FFFF")

    fun loadAndRecolor(
        context: Context,
        style: PaperDollExpressionStyle,
        bodyType: PaperDollBodyType,

        skinTone: SkinTone,
        eyeColor: EyePalette
    ): Bitmap? {
        val spriteKey = style.spriteKey ?: return null

        val resourceId = context.resources.getIdentifier(
            spriteKey,
            "drawable",
            context.packageName
        )

        // getIdentifier returns 0 when no drawable has that name.
        if (resourceId == 0) return null

        val sourceCell = PaperDollSpriteLoader.loadCell(
            context,
            resourceId,
            bodyType
        )


        val skinRecolored = PaperDollBitmapTools.recolorSkin(
            source = sourceCell,
            skinTone = skinTone.ramp
        )

        // Runs after the skin pass, and each pass allocates its own copy.
        return recolorEyes(
            source = skinRecolored,
            eyeColor = eyeColor
        )
    }

    private fun recolorEyes(
        source: Bitmap,
        eyeColor: EyePalette
    ): Bitmap {

        val output =
            source.copy(Bitmap.Config.ARGB_8888, true)



        for (y in 0 until output.height) {
            for (x in 0 until output.width) {
                val pixel =
                    output.getPixel(x, y)

                // Exact ARGB comparison: only fully opaque pixels of that one color change.
                if (pixel == sourceEyeColor) {
                    output.setPixel(
                        x,
                        y,
                        eyeColor.color
                    )
                }
            }
        }

        return output
    }
}
