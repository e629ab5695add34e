package com.torlaza.brandish.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.torlaza.brandish.R
import com.torlaza.brandish.ui.pixel.BrandishPressableButton
import kotlin.math.roundToInt

/**
 * The same factor goes on both axes, so the aspect ratio is kept.
 */
private fun zoomGraphicsLayer(mainZoom: State<Float>, graphicsLayer: GraphicsLayerScope) {
    graphicsLayer.scaleX = mainZoomOf(mainZoom)
    graphicsLayer.scaleY = mainZoomOf(mainZoom)
}

/**
 * Each axis is rounded to the nearest pixel, for example (12.6, -3.4) becomes (13, -3).
 */
private fun starsOffsetPixels(starsOffset: MutableState<Offset>, density: Density): IntOffset {
    return IntOffset(starsOffsetOf(starsOffset).x.roundToInt(), starsOffsetOf(starsOffset).y.roundToInt())
}

/**
 * Item clicks only select while nothing is selected yet. Once an id is chosen, further clicks are
 * ignored until the selection is null again.
 */
private fun onZodiacItemClick(selectedZodiacId: String?, onZodiacSelected: (String) -> Unit, item: String) {
    if (selectedZodiacId == null) {
        onZodiacSelected(item)
    }
}

@Composable
private fun zodiacInfoColumn(
    selectedZodiacId: String,
    context: Context,
    onZodiacSelected: (String) -> Unit,
    onConfirmZodiacClick: () -> Unit
) {
    val zodiacId = selectedZodiacId

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Zodiac strings are looked up by name; 0 means the resource does not exist.
        val zodiacNameResId = remember(zodiacId) {
            // Keyed on zodiacId, so this name-based lookup runs again only when the selected id
            // changes.
            context.resources.getIdentifier("zodiac_name_$zodiacId", "string", context.packageName)
        }
        val zodiacDescriptionResId = remember(zodiacId) {
            context.resources.getIdentifier("zodiac_description_$zodiacId", "string", context.packageName)
        }

        val zodiacName = if (zodiacNameResId != 0) {
            stringResource(id = zodiacNameResId)
        } else {
            // Fallback when the string resource is missing, for example "water_bearer" becomes
            // "WATER BEARER".
            zodiacId.replace("_", " ").uppercase()
        }

        androidx.compose.material3.Text(
            text = zodiacName,
            style = MaterialTheme.typography.headlineSmall,
            color = Color.White,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(8.dp))

        // weight(1f) gives the description all the height left over, so the button row stays at
        // the bottom however long the text is.
        androidx.compose.foundation.layout.Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            val zodiacDescription = if (zodiacDescriptionResId != 0) {
                stringResource(id = zodiacDescriptionResId)
            } else {
                "No description available."
            }

            // Scrolling happens inside the weighted box, so a long description never pushes the
            // buttons off screen.
            Text(
                text = zodiacDescription,
                modifier = Modifier
                    .verticalScroll(rememberScrollState()),
                color = Color(0xFFAAAABB),
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Both buttons use weight(1f), so they split the row width equally after the 16dp gap.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            BrandishPressableButton(
                spriteResId = R.drawable.ui_spritesheet,
                label = "Back",
                onClick = { zodiacBackAction(onZodiacSelected) },
                modifier = Modifier.weight(1f)
            )

            BrandishPressableButton(
                spriteResId = R.drawable.ui_spritesheet,
                label = "Select",
                onClick = onConfirmZodiacClick,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
