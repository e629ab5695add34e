/*
 * Recolors sprite bitmaps by replacing pixels that exactly match one of three fixed source ramps
 * with colors from ramps the caller supplies. Each source ramp holds four colors. A matched pixel
 * takes the target color at the same position in the target ramp. recolor maps all three ramps,
 * recolorAccessory maps only the accessory ramp, and createChannelOverlay builds a separate layer
 * holding just one channel's recolored pixels. The recolor methods work on a copy and leave the
 * source bitmap unchanged.
 */
package com.torlaza.brandish.graphics

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color

object SpriteRecolor {

    // Source palette colors that sprite pixels are matched against when recoloring.
    private val sourceSkinRamp = listOf(
        Color.parseColor("#800080"), // dark
        Color.parseColor("#B000B0"), // mid-dark
        Color.parseColor("#D000D0"), // mid-light
        Color.parseColor("#FF00FF")  // light
    )

    private val sourceAccentRamp = listOf(
        Color.parseColor("#008080"),
        Color.parseColor("#00A8A8"),
        Color.parseColor("#00D0D0"),
        Color.parseColor("#00FFFF")
    )

    private val sourceAccessoryRamp = listOf(
        Color.parseColor("#808000"),
        Color.parseColor("#B0B000"),
        Color.parseColor("#D8D800"),
        Color.parseColor("#FFFF00")
    )

    /**
     * Throws IllegalStateException through error when the resource cannot be decoded, so callers
     * never receive null.
     */
    fun loadBitmap(context: Context, drawableId: Int): Bitmap {
        return BitmapFactory.decodeResource(context.resources, drawableId)
            ?: error("Could not load drawable resource: $drawableId")
    }

    fun recolor(
        source: Bitmap,
        palette: SpritePalette
    ): Bitmap {
        // setPixel needs a mutable bitmap, so the work happens on a mutable ARGB_8888 copy and the
        // caller's source stays untouched.
        val output = source.copy(Bitmap.Config.ARGB_8888, true)

        val skinTargets = palette.skin.colors
        val accentTargets = palette.accent.colors
        val accessoryTargets = palette.accessory.colors

        for (y in 0 until output.height) {
            for (x in 0 until output.width) {
                val pixel = output.getPixel(x, y)

                // Matching compares the whole ARGB value, so only fully opaque exact colors match.
                // For example, #B000B0 gives index 1 and becomes skinTargets[1].
                val skinIndex = sourceSkinRamp.indexOf(pixel)
                if (skinIndex >= 0) {
                    output.setPixel(x, y, skinTargets[skinIndex])
                    // The first matching ramp wins, checked in the order skin, accent, accessory,
                    // and pixels that match no ramp keep their color.
                    continue
                }

                val accentIndex = sourceAccentRamp.indexOf(pixel)
                if (accentIndex >= 0) {
                    output.setPixel(x, y, accentTargets[accentIndex])
                    continue
                }

                val accessoryIndex = sourceAccessoryRamp.indexOf(pixel)
                if (accessoryIndex >= 0) {
                    output.setPixel(x, y, accessoryTargets[accessoryIndex])
                }
            }
        }

        return output
    }

    /**
     * Recolors only the accessory pixels.
     */
    fun recolorAccessory(
        source: Bitmap,
        accessoryRamp: ColorRamp
    ): Bitmap {
        val output = source.copy(Bitmap.Config.ARGB_8888, true)
        val targetColors = accessoryRamp.colors

        for (y in 0 until output.height) {
            for (x in 0 until output.width) {
                val pixel = output.getPixel(x, y)

                // Skin and accent pixels pass through unchanged.
                val index = sourceAccessoryRamp.indexOf(pixel)
                if (index >= 0) {
                    output.setPixel(x, y, targetColors[index])
                }
            }
        }

        return output
    }

    fun createChannelOverlay(
        source: Bitmap,
        channel: PaletteChannel,
        ramp: ColorRamp
    ): Bitmap {
        // A new ARGB_8888 bitmap starts fully transparent, so NONE returns an empty layer the size
        // of the source.
        val output = Bitmap.createBitmap(
            source.width,
            source.height,
            Bitmap.Config.ARGB_8888
        )

        val sourceRamp = when (channel) {
            PaletteChannel.SKIN -> sourceSkinRamp
            PaletteChannel.ACCENT -> sourceAccentRamp
            PaletteChannel.ACCESSORY -> sourceAccessoryRamp
            PaletteChannel.NONE -> return output
        }

        val targetRamp = ramp.colors

        for (y in 0 until source.height) {
            for (x in 0 until source.width) {
                val pixel = source.getPixel(x, y)
                // Pixels are read from source rather than output, since output holds only the
                // overlay being built.
                val index = sourceRamp.indexOf(pixel)

                if (index >= 0) {
                    output.setPixel(x, y, targetRamp[index])
                } else {
                    // Pixels that match nothing stay clear, so only the chosen channel shows in
                    // the layer.
                    output.setPixel(x, y, Color.TRANSPARENT)
                }
            }
        }

        return output
    }


}
