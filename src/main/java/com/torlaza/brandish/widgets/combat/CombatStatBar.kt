/*
 * Draws one combat stat as a labeled horizontal bar: an optional white "label: value / max" line
 * sits above a rounded track. The filled part of the track covers value/maxValue of its width.
 */
package com.torlaza.brandish.widgets.combat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun CombatStatBar(
    label: String,
    value: Int,
    maxValue: Int,
    showText: Boolean = true,
    fillColor: Color = Color(0xFFF4C542),
    emptyColor: Color = Color(0xFFB71C1C)
) {
    // Float division gives the fill ratio, clamped so overflow still draws a valid bar; for
    // example 30/40 gives 0.75, and 50/40 gives 1.25, which becomes 1.
    val progress = (value.toFloat() / maxValue).coerceIn(0f, 1f)

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {

        if (showText) {
            Text(
                text = "$label: $value / $maxValue",
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }

        // The clip comes before the background, so the track and the fill inside it both get the
        // rounded corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(28.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(emptyColor)
        ) {

            // Fills the track's full height and the progress fraction of its width from the start
            // edge; at 0 it has no width and only emptyColor shows.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(progress)
                    .background(fillColor)
            )
        }
    }
}
