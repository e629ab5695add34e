package com.torlaza.brandish.screens

import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

// Birthday day step: draws frame 11 of the 128x128 sprite sheet scaled to the canvas,
// and steps the selected day backwards or forwards.
fun DrawScope.drawBirthdayDayFrame(bitmap: ImageBitmap) {
    // Frames are zero-based, so frame 11 starts at x = 1408 and the sheet must be at least 1536
    // pixels wide.
    val srcX = 128 * 11
    val srcY = 0
    val dstW = size.width.roundToInt()
    val dstH = size.height.roundToInt()

    // FilterQuality.None scales without smoothing, keeping sprite pixels sharp.
    drawImage(
        image = bitmap,
        srcOffset = IntOffset(srcX, srcY),
        srcSize = IntSize(128, 128),
        dstOffset = IntOffset.Zero,
        dstSize = IntSize(dstW, dstH),
        filterQuality = FilterQuality.None
    )
}

// Cycle the day through 1-31, wrapping at both ends
fun onDayPrev(birthDay: Int, onBirthDaySelected: (Int) -> Unit) { onBirthDaySelected(if (birthDay <= 1) 31 else birthDay - 1) }
/**
 * Any day of 31 or more wraps to 1.
 */
fun onDayNext(birthDay: Int, onBirthDaySelected: (Int) -> Unit) { onBirthDaySelected(if (birthDay >= 31) 1 else birthDay + 1) }
