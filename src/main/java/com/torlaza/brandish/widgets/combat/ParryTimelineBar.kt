/*
 * Draws a 30dp gray bar holding a green parry window from parryStart to parryEnd, a yellow perfect
 * zone centred inside it and a 5dp white attack marker placed by progress. Every input is a
 * fraction of the bar width and is clamped first. BoxWithConstraints supplies maxWidth, which
 * turns those fractions into dp offsets and widths. The boxes are drawn green, then yellow, then
 * marker, so the marker paints over both zones.
 */
package com.torlaza.brandish.widgets.combat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun ParryTimelineBar(
    progress: Float,
    parryStart: Float,
    parryEnd: Float,
    perfectWidth: Float,
    modifier: Modifier = Modifier
) {
    val p = progress.coerceIn(0f, 1f)
    val start = parryStart.coerceIn(0f, 1f)
    // Clamping end to at least start keeps width from going negative, so start 0.6 with end 0.4
    // gives end 0.6 and width 0.
    val end = parryEnd.coerceIn(start, 1f)
    val width = end - start

    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(30.dp)
            .background(Color(0xFF404040))
    ) {
        val indicatorWidth = 5.dp
        // Subtracting the marker width keeps it inside the bar at p = 1, so with maxWidth 300dp
        // and p 0.5 the marker sits at 147.5dp.
        val indicatorX = (maxWidth - indicatorWidth) * p

        val greenX = maxWidth * start
        val greenW = maxWidth * width

        // Lower bound never exceeds the parry width, so a zero-width window doesn't give an empty range
        val yellowPercent = perfectWidth.coerceIn(minOf(0.01f, width), width)
        // With width 0.2 and perfectWidth 0.5, yellowPercent becomes 0.2, so the yellow zone fills
        // the whole green window.
        val yellowW = maxWidth * yellowPercent

        // Center the yellow perfect zone inside the green
        val greenCenter = greenX + (greenW / 2f)
        // With greenX 120dp, greenW 60dp and yellowW 20dp, greenCenter is 150dp and yellowX is
        // 140dp.
        val yellowX = greenCenter - (yellowW / 2f)

        // --- GREEN SAFE BOX ---
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(greenW)
                .offset(x = greenX)
                .background(Color(0xFF2E7D32))
        )

        // --- YELLOW PERFECT BOX ---
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(yellowW)
                .offset(x = yellowX)
                .clipToBounds()
                .background(Color(0xFFF4C542)),
            contentAlignment = Alignment.Center
        ) {
            // The sword glyph is shown only when the perfect zone is wider than 28dp.
            if (yellowW > 28.dp) Text("⚔️")
        }

        // --- ATTACK MARKER ---
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(indicatorWidth)
                .offset(x = indicatorX)
                .background(Color.White)
        )
    }
}
