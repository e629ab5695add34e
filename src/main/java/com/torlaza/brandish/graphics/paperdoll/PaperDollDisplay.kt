/*
 * Composables that display a paper-doll character: a small circular HUD portrait, a framed viewer
 * that layers a background behind the doll, and cards and controls built around them. Sizes are
 * derived from a per-source-pixel Dp so that pixel-art layers keep the same scale.
 * PaperDollPreviewCard wraps CharacterPaperDoll, which draws PaperDollRenderer over a decoded
 * bitmap, and both cards label appearance fields through prettifyKey.
 */
package com.torlaza.brandish.graphics.paperdoll

import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.torlaza.brandish.R
import com.torlaza.brandish.ui.pixel.BrandishFrame
import com.torlaza.brandish.ui.pixel.BrandishPlaque
import com.torlaza.brandish.ui.pixel.BrandishSprite
import com.torlaza.brandish.ui.pixel.BrandishUiAtlas

/**
 * Circular HUD portrait: background sprite, the doll clipped to a circle, and the frame sprite on top.
 */
@Composable
fun PaperDollHudPortrait(
    appearance: PaperDollAppearance,
    modifier: Modifier = Modifier,
    sourcePixelSize: Dp = 2.dp
) {
    // Dividing Dp by Dp yields a plain Float, so the plate is 32 source pixels wide; at the
    // default 2.dp that gives 64.dp.
    val plateSize = 32.dp * (sourcePixelSize / 1.dp)
    // The renderer covers 64 source pixels, the same dollSize / 64 scale that CharacterPaperDoll
    // uses: 128.dp at 2.dp, or 192.dp at 3.dp. That is larger than the plate, and the circular
    // clip below trims the excess.
    val rendererSize = (128.dp * (sourcePixelSize / 2.dp))
    // Pushes the doll down by 8 source pixels (16.dp at the default 2.dp) so a different part of
    // the body lands inside the circle.
    val assetYOffset = (16.dp * (sourcePixelSize / 2.dp))

    // The zIndex values fix the stacking order: background sprite at 0, clipped doll at 1, frame
    // at 2.
    Box(
        modifier = modifier.size(plateSize),
        contentAlignment = Alignment.Center
    ) {
        BrandishSprite(
            atlasResource = R.drawable.ui_spritesheet,
            sprite = BrandishUiAtlas.characterHudPortraitBackground,
            modifier = Modifier.zIndex(0f),
            sourcePixelSize = sourcePixelSize
        )

        // Clipping at plate size, not renderer size, is what makes the portrait circular and hides
        // the overflowing parts of the doll.
        Box(
            modifier = Modifier
                .size(plateSize)
                .zIndex(1f)
                .clip(CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // requiredSize ignores the parent's smaller constraints, so the renderer keeps its
            // full size instead of shrinking to fit the plate.
            PaperDollRenderer(
                appearance = appearance,
                modifier = Modifier
                    .requiredSize(rendererSize)
                    .offset(y = assetYOffset)
            )
        }

        BrandishSprite(
            atlasResource = R.drawable.ui_spritesheet,
            sprite = BrandishUiAtlas.characterHudPortraitFrame,
            modifier = Modifier.zIndex(2f),
            sourcePixelSize = sourcePixelSize
        )
    }
}

/**
 * A paper-doll viewer, 320 x 300 dp by default.
 *
 * Inside the view:
 * - the doll is rendered at `dollSize`
 * - the background spans 128 source pixels, where a source pixel is `dollSize / 64`
 * - the doll and the background are both moved by `dollOffset`
 * - the UI frame stays fixed
 */
@Composable
fun CharacterPaperDoll(
    appearance: PaperDollAppearance,
    modifier: Modifier = Modifier,
    viewerWidth: Dp = 320.dp,
    viewerHeight: Dp = 300.dp,
    dollSize: Dp = 256.dp,
    dollOffset: DpOffset = DpOffset(0.dp, 0.dp),
    @DrawableRes backgroundResId: Int = R.drawable.demo_bg,
    showDetails: Boolean = false,
    plaqueText: String? = null
) {
    val context = LocalContext.current

    // Keyed on backgroundResId, so the bitmap is decoded again only when the resource id changes,
    // not on every recomposition.
    val backgroundImage = remember(backgroundResId) {
        BitmapFactory.decodeResource(context.resources, backgroundResId).asImageBitmap()
    }

    // With the default dollSize of 256.dp, a source pixel is 4.dp and the background layer is
    // 512.dp square. That exceeds the 320 x 300 viewer, so clipToBounds shows only the centred
    // part.
    val sourcePixelSize = dollSize / 64f
    val sourceLayerSize = sourcePixelSize * 128f

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // BottomCenter places the frame and the plaque. The inner content box sets its own
        // TopStart alignment, which its two layers override with Center.
        Box(
            modifier = Modifier
                .width(viewerWidth)
                .height(viewerHeight),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Viewer content, padded and clipped so it stays inside the frame.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(4.dp)
                    .clipToBounds(),
                contentAlignment = Alignment.TopStart
            ) {
                // The background spans 128 source pixels; both layers share dollOffset.
                // offset(...) changes only the rendered layer position.

                Image(
                    bitmap = backgroundImage,
                    contentDescription = null,
                    modifier = Modifier
                        .requiredSize(sourceLayerSize)
                        .align(Alignment.Center)
                        .offset(x = dollOffset.x, y = dollOffset.y),
                    contentScale = ContentScale.FillBounds,
                    filterQuality = FilterQuality.None
                )

                // Declared after the background Image, so it draws above it. It receives the same
                // offset, which keeps the doll registered to the background.
                PaperDollRenderer(
                    appearance = appearance,
                    modifier = Modifier
                        .requiredSize(dollSize)
                        .align(Alignment.Center)
                        .offset(x = dollOffset.x, y = dollOffset.y)
                )
            }

            // Declared after the content box so it draws over the doll. Its empty content lambda
            // means it is used only as decoration.
            BrandishFrame(
                atlasResource = R.drawable.ui_spritesheet,
                modifier = Modifier.fillMaxSize()
            ) { }

            // The plaque starts from the viewer's BottomCenter alignment and is shifted 14.dp
            // further down.
            if (plaqueText != null) {
                BrandishPlaque(atlasResource = R.drawable.ui_spritesheet, text = plaqueText, modifier = Modifier.offset(y = 14.dp))
            }
        }

        // The details line joins body type, skin, hair style, hair colour and facial hair with
        // bullets. Keys are prettified, while tone and colour use their displayName as is.
        if (showDetails) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = buildString {
                    append(prettifyBodyType(appearance.bodyType))
                    append(" • ")
                    append(appearance.skinTone.displayName)
                    append(" skin • ")
                    append(prettifyKey(appearance.hairStyle.key))
                    append(" • ")
                    append(appearance.hairColor.displayName)
                    append(" • ")
                    append(prettifyKey(appearance.facialHairStyle.key))
                },
                color = Color(0xFFB8B8C8),
                fontSize = 13.sp
            )

            // This note appears only when a helmet is equipped and the hair style reports that it
            // cannot show under one; the facial-hair check below follows the same rule.
            if (appearance.helmetEquipped && !appearance.hairStyle.canDisplayUnderHelmet) {
                Spacer(modifier = Modifier.height(5.dp))
                Text(
                    text = "Hair hidden by helmet compatibility rule",
                    color = Color(0xFFE0B060),
                    fontSize = 11.sp
                )
            }

            if (appearance.helmetEquipped && !appearance.facialHairStyle.canDisplayUnderHelmet) {
                Spacer(modifier = Modifier.height(5.dp))
                Text(
                    text = "Facial hair hidden by helmet compatibility rule",
                    color = Color(0xFFE0B060),
                    fontSize = 11.sp
                )
            }
        }
    }
}

/**
 * Wraps CharacterPaperDoll in a rounded dark surface with an optional heading. It passes no
 * modifier or size arguments on, so the viewer always uses its 320 x 300 dp defaults. Details are
 * shown by default here, unlike in CharacterPaperDoll itself.
 */
@Composable
fun PaperDollPreviewCard(
    appearance: PaperDollAppearance,
    modifier: Modifier = Modifier,
    title: String = "Character Preview",
    @DrawableRes backgroundResId: Int = R.drawable.demo_bg,
    showDetails: Boolean = true,
    plaqueText: String? = null
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = Color(0xFF191922)
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // An empty title drops both the heading and its spacer, so the doll moves up to the
            // top padding.
            if (title.isNotEmpty()) {
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(14.dp))
            }

            CharacterPaperDoll(
                appearance = appearance,
                backgroundResId = backgroundResId,
                showDetails = showDetails,
                plaqueText = plaqueText
            )
        }
    }
}

/**
 * Lists the same five appearance fields as the details line, one DetailRow each, without drawing
 * the doll.
 */
@Composable
fun PaperDollSummaryCard(
    appearance: PaperDollAppearance,
    modifier: Modifier = Modifier,
    title: String = "Current Character"
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF181820)
    ) {
        Column(
            modifier = Modifier.padding(14.dp)
        ) {
            SectionTitle(title)
            Spacer(modifier = Modifier.height(10.dp))
            DetailRow("Body", prettifyBodyType(appearance.bodyType))
            DetailRow("Skin", appearance.skinTone.displayName)
            DetailRow("Hair", prettifyKey(appearance.hairStyle.key))
            DetailRow("Hair color", appearance.hairColor.displayName)
            DetailRow("Facial hair", prettifyKey(appearance.facialHairStyle.key))
        }
    }
}

/**
 * Bold text with a white default colour; the caller's modifier goes straight to the Text.
 */
@Composable
fun SectionTitle(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.White
) {
    Text(
        text = text,
        color = color,
        fontWeight = FontWeight.Bold,
        modifier = modifier
    )
}

@Composable
fun DetailRow(
    label: String,
    value: String
) {
    // The label takes a fixed 125.dp column and the value's weight(1f) fills the rest, so values
    // line up across rows.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            color = Color(0xFF9999AA),
            fontSize = 12.sp,
            modifier = Modifier.width(125.dp)
        )
        Text(
            text = value,
            color = Color.White,
            fontSize = 12.sp,
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * The selected state changes only the button style, filled or outlined; both styles use the same
 * onClick and modifier.
 */
@Composable
fun SelectionButton(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    if (selected) {
        Button(
            onClick = onClick,
            modifier = modifier
        ) {
            Text(label)
        }
    } else {
        OutlinedButton(
            onClick = onClick,
            modifier = modifier
        ) {
            Text(label)
        }
    }
}

/**
 * The whole 74.dp column is clickable, not just the circle, and the label is limited to a single
 * line.
 */
@Composable
fun PaletteSwatch(
    label: String,
    previewColor: Color,
    selected: Boolean,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(74.dp)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The fill is clipped to a circle before the border is drawn. When selected, the border
        // grows from 1.dp to 3.dp and turns from grey to white.
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(previewColor)
                .border(
                    width = if (selected) 3.dp else 1.dp,
                    color = if (selected) Color.White else Color(0xFF555560),
                    shape = CircleShape
                )
        )

        Spacer(modifier = Modifier.height(5.dp))

        Text(
            text = label,
            color = if (selected) Color.White else Color(0xFFAAAABB),
            fontSize = 10.sp,
            maxLines = 1
        )
    }
}

/**
 * Uses the enum constant's name, so the label follows the constant's spelling and not any display
 * field.
 */
fun prettifyBodyType(bodyType: PaperDollBodyType): String {
    return prettifyKey(bodyType.name)
}

/**
 * Each underscore-separated word has only its first character title-cased. For example,
 * "long_hair" becomes "Long Hair", while the rest of each word keeps its case, so an all-caps key
 * stays all caps. An empty key returns an empty string, and doubled underscores give an empty word
 * and therefore a double space.
 */
fun prettifyKey(key: String): String {
    return key
        .split("_")
        .joinToString(" ") { word ->
            word.replaceFirstChar { it.titlecase() }
        }
}
