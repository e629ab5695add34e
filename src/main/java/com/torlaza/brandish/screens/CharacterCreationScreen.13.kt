package com.torlaza.brandish.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlaza.brandish.R
import com.torlaza.brandish.network.CharacterClassResult
import com.torlaza.brandish.ui.pixel.BrandishClassIconAtlas
import com.torlaza.brandish.ui.pixel.BrandishSprite
import com.torlaza.brandish.ui.theme.DWColors

/**
 * Icon button-style tile for a character class.
 */
@Composable
private fun ClassTile(
    characterClass: CharacterClassResult,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Both the border and the 15% tint use the same 8dp rounded shape so the fill and outline line
    // up.
    val borderModifier = if (selected) {
        Modifier
            .border(2.dp, DWColors.selectedBlue, RoundedCornerShape(8.dp))
            .background(
                DWColors.selectedBlue.copy(alpha = 0.15f),
                RoundedCornerShape(8.dp)
            )
    } else {
        // The unselected tile gets an empty Modifier, so then() adds no border or tint.
        Modifier
    }

    // Size comes before clickable, so the whole 64dp tile takes clicks, and the selection border
    // is drawn over the same 64dp bounds.
    Box(
        modifier = Modifier
            .size(64.dp)
            .clickable { onClick() }
            .then(borderModifier),
        contentAlignment = Alignment.Center,
    ) {
        // Tile and details panel take their icons from the same sprite sheet, looked up by
        // iconSpriteKey.
        val rect = BrandishClassIconAtlas.getIcon(characterClass.iconSpriteKey)
        BrandishSprite(
            resId = R.drawable.brandish_class_icons,
            spriteRect = rect,
            modifier = Modifier.size(64.dp),
            borderWidth = 2.dp,
        )
    }
}

/**
 * Rich details panel shown below the class grid.
 * Shows: class name, description paragraph
 * and special feature box.
 */
@Composable
private fun ClassDetailsPanel(
    selectedClass: CharacterClassResult,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current

    // Resource ids are looked up by name; a missing resource falls back to the raw key
    val classNameResId = remember(selectedClass.displayNameKey) {
        // getIdentifier returns 0 when no resource has this name; 0 is turned into null so
        // stringResource is never called with an invalid id.
        val resId = context.resources.getIdentifier(
            selectedClass.displayNameKey, "string", context.packageName
        )
        if (resId != 0) resId else null
    }
    // Falls back to showing displayNameKey itself as the visible text.
    val className = if (classNameResId != null) stringResource(classNameResId) else selectedClass.displayNameKey
    val classDescResId = remember(selectedClass.descriptionKey) {
        val resId = context.resources.getIdentifier(
            selectedClass.descriptionKey, "string", context.packageName
        )
        if (resId != 0) resId else null
    }
    val classDesc = if (classDescResId != null) stringResource(classDescResId) else selectedClass.descriptionKey
    // Feature strings are found by a name built from classKey, e.g. classKey "x" looks up
    // "class_feature_name_x", so the lookup reruns only when classKey changes.
    val featureNameResId = remember(selectedClass.classKey) {
        val resId = context.resources.getIdentifier(
            "class_feature_name_${selectedClass.classKey}", "string", context.packageName
        )
        if (resId != 0) resId else null
    }
    // Unlike the name and description, a missing feature string gives null rather than the raw
    // key, so the feature box is left out instead of showing a resource name.
    val featureName = if (featureNameResId != null) stringResource(featureNameResId) else null
    val featureDescResId = remember(selectedClass.classKey) {
        val resId = context.resources.getIdentifier(
            "class_feature_description_${selectedClass.classKey}", "string", context.packageName
        )
        if (resId != 0) resId else null
    }
    val featureDesc = if (featureDescResId != null) stringResource(featureDescResId) else null

    // The panel background is a dark colour at 60% alpha, so content behind it shows through
    // faintly.
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFF191922).copy(alpha = 0.6f)
        ),
        border = BorderStroke(1.dp, Color(0xFF30303A)),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            // Class name + icon row
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                val rect = BrandishClassIconAtlas.getIcon(selectedClass.iconSpriteKey)
                BrandishSprite(
                    resId = R.drawable.brandish_class_icons,
                    spriteRect = rect,
                    modifier = Modifier.size(24.dp),
                )
                Text(
                    text = className,
                    fontFamily = PixelFontFamily,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    color = DWColors.goldAccent,
                )
            }

            Spacer(Modifier.height(4.dp))

            // Description
            Text(
                text = classDesc,
                fontFamily = PixelFontFamily,
                fontSize = 8.sp,
                color = DWColors.textPrimary,
                lineHeight = 12.sp,
            )

            // Special feature box
            if (featureName != null && featureDesc != null) {
                // The feature box shows only when both strings resolve; a class with only one of
                // them shows no feature at all.
                Spacer(Modifier.height(6.dp))
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = DWColors.screenBackground.copy(alpha = 0.5f)
                    ),
                ) {
                    Column(modifier = Modifier.padding(8.dp)) {
                        Text(
                            text = stringResource(R.string.cc_special_feature_label),
                            fontFamily = PixelFontFamily,
                            fontSize = 7.sp,
                            color = DWColors.goldAccent,
                        )
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = featureName,
                            fontFamily = PixelFontFamily,
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold,
                            color = DWColors.textPrimary,
                        )
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = featureDesc,
                            fontFamily = PixelFontFamily,
                            fontSize = 7.sp,
                            color = DWColors.textPrimary,
                            lineHeight = 10.sp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Only the zodiac's id is passed on, not the whole definition.
 */
internal fun onZodiacSelected(onSelect: (String) -> Unit, zodiac: ZodiacDefinition) {
    onSelect(zodiac.id)
}

/**
 * Only sets elevation when selected; when not selected the layer's shadowElevation is left as it
 * was, not reset to 0.
 */
internal fun applySelectedShadow(isSelected: Boolean, graphicsLayer: androidx.compose.ui.graphics.GraphicsLayerScope) {
    if (isSelected) {
        graphicsLayer.shadowElevation = 8f
    }
}

private fun imageAlphaOf(imageAlpha: androidx.compose.runtime.State<Float>): Float = imageAlpha.value

/**
 * Reads floatValue rather than value, so the float is not boxed.
 */
private fun constFrameOf(constFrame: androidx.compose.runtime.MutableFloatState): Float = constFrame.floatValue

private fun setConstFrame(constFrame: androidx.compose.runtime.MutableFloatState, value: Float) {
    constFrame.floatValue = value
}
