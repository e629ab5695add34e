package com.torlaza.brandish.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

// This excerpt of the character creation screen file holds two small drawing
// helpers: a row that shows a stat label beside its weight percentage, and a
// layer that paints one frame of a zodiac sprite sheet.

@Composable
private fun StatWeightRow(label: String, weight: Int) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = Color(0xFF9999AA), fontSize = 12.sp)
        // The weight is printed unchanged, so 25 shows as "25%".
        Text(text = "${weight}%", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun ZodiacLayer(bitmap: ImageBitmap, frame: Int) {
    val px = 128  // width and height of one animation frame on the sheet

    // The frame is stretched to the whole canvas, so a canvas that is not square distorts it.
    Canvas(modifier = Modifier.fillMaxSize()) {
        // Frames sit side by side in the sheet's top row, so frame 3 is read from x 384 to 511.
        // FilterQuality.None keeps the pixel edges hard when the frame is scaled up.
        drawImage(
            image = bitmap,
            srcOffset = IntOffset(frame * px, 0),
            srcSize = IntSize(px, px),
            dstSize = IntSize(size.width.roundToInt(), size.height.roundToInt()),
            filterQuality = FilterQuality.None
        )
    }
}
