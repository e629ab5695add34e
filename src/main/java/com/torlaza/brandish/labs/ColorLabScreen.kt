/*
 * Shows a test sprite decoded from a drawable beside four recoloured copies, each made by swapping
 * the sprite's magenta and cyan key shades for a variant's colour ramps. ColorLabScreen decodes
 * the bitmap once, turns each variant's hex strings into Colors and passes them to recolorSprite,
 * which returns a new mutable bitmap. SpritePreviewCard then draws the original and each result
 * under its label. The source bitmap is never written, so every variant starts from the same
 * pixels.
 */
package com.torlaza.brandish.labs

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlaza.brandish.R

@Composable
fun ColorLabScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    // With no keys, the resource is decoded once and kept across recompositions. A null decode
    // throws IllegalStateException, so composition fails rather than showing an empty card.
    val baseBitmap = remember {
        BitmapFactory.decodeResource(
            context.resources,
            R.drawable.test_sprite_colors
        ) ?: error("Could not load test_sprite_colors from drawable-nodpi")
    }

    // Each ramp holds four shades, darkest first, matched by index to the four key shades in
    // recolorSprite. A ramp with fewer than four entries throws IndexOutOfBoundsException once a
    // pixel hits a missing index. parseColor throws IllegalArgumentException on a malformed hex
    // string.
    val variants = listOf(
        SpriteTintVariant(
            name = "Fire",
            magentaRamp = listOf("#5A0000", "#A01800", "#E05000", "#FFB000"),
            cyanRamp = listOf("#4A2A00", "#8A5200", "#C08020", "#FFD080")
        ),
        SpriteTintVariant(
            name = "Ice",
            magentaRamp = listOf("#102050", "#2050A0", "#40B0E0", "#D8FFFF"),
            cyanRamp = listOf("#405060", "#8090A0", "#C0D0E0", "#FFFFFF")
        ),
        SpriteTintVariant(
            name = "Poison",
            magentaRamp = listOf("#103000", "#307000", "#70C000", "#C8FF40"),
            cyanRamp = listOf("#202020", "#505050", "#808080", "#B0B0B0")
        ),
        SpriteTintVariant(
            name = "Shadow",
            magentaRamp = listOf("#100018", "#300050", "#7000A0", "#C080FF"),
            cyanRamp = listOf("#001820", "#004050", "#007080", "#00D0FF")
        )
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF111111))
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Sprite Tint Test",
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )

        Button(onClick = onBackClick) { Text("Back") }

        Spacer(Modifier.height(16.dp))

        SpritePreviewCard(
            name = "Original",
            image = baseBitmap.asImageBitmap()
        )

        Spacer(Modifier.height(20.dp))

        // Keying remember on the variant caches the recolour, so the full pixel scan reruns only
        // when the variant no longer equals the remembered one.
        variants.forEach { variant ->
            val tintedBitmap = remember(variant) {
                recolorSprite(
                    source = baseBitmap,
                    magentaRamp = variant.magentaRamp.map { Color(android.graphics.Color.parseColor(it)) },
                    cyanRamp = variant.cyanRamp.map { Color(android.graphics.Color.parseColor(it)) }
                )
            }

            SpritePreviewCard(
                name = variant.name,
                image = tintedBitmap.asImageBitmap()
            )

            Spacer(Modifier.height(20.dp))
        }
    }
}

@Composable
private fun SpritePreviewCard(
    name: String,
    image: ImageBitmap
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF222222))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = name,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(12.dp))

        // FilterQuality.None scales with nearest-neighbour sampling, so sprite pixels stay
        // hard-edged at 160 dp instead of blurring.
        Image(
            bitmap = image,
            contentDescription = name,
            modifier = Modifier.size(160.dp),
            filterQuality = FilterQuality.None
        )
    }
}

// Replaces the sprite's magenta and cyan key shades with the matching entries of the given ramps.
private fun recolorSprite(
    source: Bitmap,
    magentaRamp: List<Color>,
    cyanRamp: List<Color>
): Bitmap {
    // Copying with mutable set to true gives a separate ARGB_8888 bitmap that setPixel may write,
    // leaving the remembered source intact.
    val out = source.copy(Bitmap.Config.ARGB_8888, true)

    // Six-digit hex parses with alpha FF, so only fully opaque pixels can match a key. A
    // half-transparent #FF00FF pixel passes through unchanged.
    val magentaKeys = listOf("#800080", "#B000B0", "#D000D0", "#FF00FF")
        .map { android.graphics.Color.parseColor(it) }

    val cyanKeys = listOf("#008080", "#00A8A8", "#00D0D0", "#00FFFF")
        .map { android.graphics.Color.parseColor(it) }

    val magentaOut = magentaRamp.map { it.toArgb() }
    val cyanOut = cyanRamp.map { it.toArgb() }

    // Every pixel is read and written one call at a time, so cost grows with width times height,
    // and each pixel is tested against up to eight keys.
    for (y in 0 until out.height) {
        for (x in 0 until out.width) {
            val pixel = out.getPixel(x, y)

            // The comparison is an exact int match, so a pixel must equal a key in all four
            // channels. For example, opaque #B000B0 is index 1, so Fire writes magentaRamp[1],
            // which is #A01800.
            val magentaIndex = magentaKeys.indexOf(pixel)
            if (magentaIndex >= 0) {
                out.setPixel(x, y, magentaOut[magentaIndex])
                // The continue skips the cyan lookup for a pixel already recoloured. The two key
                // sets share no values, so this ordering only saves the second search.
                continue
            }

            val cyanIndex = cyanKeys.indexOf(pixel)
            if (cyanIndex >= 0) {
                out.setPixel(x, y, cyanOut[cyanIndex])
            }
        }
    }

    return out
}
