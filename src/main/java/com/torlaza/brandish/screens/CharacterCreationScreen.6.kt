package com.torlaza.brandish.screens

import android.graphics.BitmapFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.torlaza.brandish.R
import com.torlaza.brandish.network.CharacterClassResult
import com.torlaza.brandish.ui.pixel.BrandishUiAtlas
import com.torlaza.brandish.ui.pixel.PixelAnimatedSprite

@Composable
private fun ClassGrid(
    classes: List<CharacterClassResult>,
    selectedClass: CharacterClassResult,
    onClassSelected: (CharacterClassResult) -> Unit,
    modifier: Modifier = Modifier
) {
    val scrollState = rememberScrollState()
    // derivedStateOf recomposes only when the flag flips, not on every scrolled pixel.
    val canScrollBackward by remember { derivedStateOf { scrollState.value > 0 } }
    // When the row fits without scrolling, maxValue is 0, so no forward arrow shows.
    val canScrollForward by remember { derivedStateOf { scrollState.value < scrollState.maxValue } }
    val context = LocalContext.current
    // Decoded once per context rather than on every recomposition; decodeResource gives null if
    // the image can't be decoded, and then only the arrows are hidden.
    val atlas = remember(context) {
        BitmapFactory.decodeResource(context.resources, R.drawable.ui_spritesheet)?.asImageBitmap()
    }

    // The arrows are drawn after the Row, so they sit on top of the scrolling tiles.
    Box(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .horizontalScroll(scrollState)
        ) {
            // Classes are laid out in columns of three tiles each
            val columnCount = (classes.size + 2) / 3
            // Ceiling division: 7 classes give 3 columns, the last holding one tile; an empty list
            // gives none.
            for (column in 0 until columnCount) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.padding(end = 8.dp)
                ) {
                    for (row in 0 until 3) {
                        // Column-major order, so column 1, row 2 shows classes[5].
                        val index = column * 3 + row
                        // Skips the empty slots in a short last column.
                        if (index < classes.size) {
                            ClassTile(
                                characterClass = classes[index],
                                selected = selectedClass.id == classes[index].id,
                                onClick = { onClassSelected(classes[index]) }
                            )
                        }
                    }
                }
            }
        }

        if (canScrollBackward && atlas != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(32.dp)
                    .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(16.dp))
                    .padding(4.dp)
            ) {
                PixelAnimatedSprite(
                    atlas,
                    BrandishUiAtlas.indicatorArrow,
                    2.dp,
                    modifier = Modifier.fillMaxSize(),
                    loop = true,
                    frameDurationMs = 160L
                )
            }
        }

        if (canScrollForward && atlas != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(32.dp)
                    .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(16.dp))
                    .padding(4.dp)
            ) {
                // The same arrow sprite, mirrored to point forward.
                PixelAnimatedSprite(
                    atlas,
                    BrandishUiAtlas.indicatorArrow,
                    2.dp,
                    modifier = Modifier.fillMaxSize(),
                    loop = true,
                    frameDurationMs = 160L,
                    flipHorizontal = true
                )
            }
        }
    }
}
