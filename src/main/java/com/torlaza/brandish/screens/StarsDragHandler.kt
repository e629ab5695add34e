/*
 * Lets the user pan an oversized star field by dragging, only while no zodiac is selected. Each
 * drag delta is added to the shared offset state, and the sum is clamped so the field's edges stay
 * at or beyond the screen's. The dragging flag is set on start and cleared on end or cancel.
 */
package com.torlaza.brandish.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

internal class StarsDragHandler(
    private val selectedZodiacId: String?,
    private val isDragging: MutableState<Boolean>,
    private val starsWidth: Dp,
    private val starsHeight: Dp,
    private val screenWidth: Dp,
    private val screenHeight: Dp,
    private val starsOffset: MutableState<Offset>
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // With a zodiac selected, no detector is installed, so drags neither move the field nor
        // set the flag.
        if (selectedZodiacId == null) {
            detectDragGestures(
                onDragStart = { isDragging.value = true },
                onDragEnd = { isDragging.value = false },
                onDragCancel = { isDragging.value = false }
            ) { change, dragAmount ->
                change.consume()
                val newX = starsOffset.value.x + dragAmount.x
                val newY = starsOffset.value.y + dragAmount.y

                val starsWidthPx = starsWidth.toPx()
                val starsHeightPx = starsHeight.toPx()
                val screenWidthPx = screenWidth.toPx()
                val screenHeightPx = screenHeight.toPx()

                // The star field is centred, so it may move by half its overhang in each direction
                val maxOffsetX = ((starsWidthPx - screenWidthPx) / 2f).coerceAtLeast(0f)
                val maxOffsetY = ((starsHeightPx - screenHeightPx) / 2f).coerceAtLeast(0f)

                // For example, a 1200px field on a 1000px screen gives a limit of 100, so an x of
                // 130 becomes 100; a field narrower than the screen gets 0 and stays fixed.
                val clampedX = newX.coerceIn(-maxOffsetX, maxOffsetX)
                val clampedY = newY.coerceIn(-maxOffsetY, maxOffsetY)

                starsOffset.value = Offset(clampedX, clampedY)
            }
        }
    }
}
