/*
 * Draws a labelled upright gauge: a fixed 28 by 180 dp rounded track holding an inner box whose
 * height is the value-to-max ratio clamped to 0..1, pinned to the track's bottom so the fill grows
 * upward.
 */
package com.torlaza.brandish.widgets.combat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * CombatStatBar stood on end: the label sits above a pill-shaped track that fills from the bottom.
 */
@Composable
fun VerticalCombatStatBar(
    label: String,
    value: Int,
    maxValue: Int,
    modifier: Modifier = Modifier,
    barColor: Color = Color(0xFFF4C542)
) {
    // Clamped like CombatStatBar, so out-of-range values still fit the track.
    val progress = (value.toFloat() / maxValue).coerceIn(0f, 1f)

    // The caller's modifier sizes and places the whole column; the track keeps its fixed size
    // whatever the caller passes.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = label, color = Color.White, fontWeight = FontWeight.Bold)

        // Clipping comes before the background, so the track's colour and the fill drawn inside it
        // are both cut to the rounded shape; a 14 dp radius on a 28 dp width makes both ends full
        // semicircles.
        Box(
            modifier = Modifier
                .width(28.dp)
                .height(180.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0xFF404040)),
            contentAlignment = Alignment.BottomCenter
        ) {
            // fillMaxHeight takes that fraction of the 180 dp track, so value 30 of maxValue 120
            // gives 0.25 and a 45 dp fill, kept at the bottom by the parent's BottomCenter
            // alignment.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(progress)
                    .background(barColor)
            )
        }
    }
}
