/*
 * Shows a dimmed full-screen overlay that steps through countdown messages one at a time, then
 * calls onFinished. A single LaunchedEffect drives the sequence: it advances a remembered index,
 * plays a blip for each non-final step and a bell for the last, and waits the matching delay
 * before moving on. The Text only reads the index, so it recomposes on each step.
 */
package com.torlaza.brandish.widgets.combat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.torlaza.brandish.controllers.audio.SfxController
import kotlinx.coroutines.delay

@Composable
fun FightCountdownOverlay(
    messages: List<String>,
    onFinished: () -> Unit,
    modifier: Modifier = Modifier,
    stepDelayMs: Long = 700,
    finishDelayMs: Long = 650,
    playStepSound: Boolean = true,
    playFinalSound: Boolean = true
) {
    val context = LocalContext.current
    // An empty list becomes a single "Fight!" entry, so lastIndex is at least 0 and
    // safeMessages[index] below always has an entry to read.
    val safeMessages = remember(messages) {
        if (messages.isEmpty()) listOf("Fight!") else messages
    }
    // Keyed like the effect below, so a new list starts at its own first entry.
    var index by remember(safeMessages) { mutableIntStateOf(0) }

    // A new list cancels the running loop, so onFinished fires only after a list plays to its end.
    // With the default delays, three messages take 700 + 700 + 650 = 2050 ms.
    LaunchedEffect(safeMessages) {
        index = 0
        for (i in safeMessages.indices) {
            index = i
            val isFinal = i == safeMessages.lastIndex
            // With one message, that entry is both first and final, so it gets the bell and no
            // blip plays.
            if (isFinal && playFinalSound) SfxController.countdownBell(context)
            else if (!isFinal && playStepSound) SfxController.countdownBlip(context)
            delay(if (isFinal) finishDelayMs else stepDelayMs)
        }
        onFinished()
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.62f)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = safeMessages[index],
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.displayLarge
        )
    }
}
