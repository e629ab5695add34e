/*
 * Draws a six-slot radial tab menu for the player screens. BrandishRadialMenu builds a fixed list
 * of tab items, places each one at an angle around a faint center dot, and hands each to
 * RadialSlice, which draws a circular icon backdrop and a label. No selection state is kept here:
 * the caller passes selectedTab and gets clicks through onTabSelected, so the highlight only moves
 * when the caller supplies a new selectedTab.
 */
package com.torlaza.brandish.ui.pixel

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torlaza.brandish.R
import com.torlaza.brandish.screens.PlayerMenuTab

/**
 * Pixel-art radial selector. 6 slices arranged around a center circle.
 * Each slice has an icon + label. Active slice is highlighted.
 */
@Composable
fun BrandishRadialMenu(
    selectedTab: PlayerMenuTab?,
    onTabSelected: (PlayerMenuTab) -> Unit,
    modifier: Modifier = Modifier,
    radius: Dp = 120.dp,
) {
    // List order sets position: index 0 sits at the top and each following item is placed 60
    // degrees further clockwise.
    val items = listOf(
        RadialMenuItem(PlayerMenuTab.Character, BrandishUiAtlas.radialMenuIconCharacter, "Character"),
        RadialMenuItem(PlayerMenuTab.Inventory, BrandishUiAtlas.radialMenuIconInventory, "Inventory"),
        RadialMenuItem(PlayerMenuTab.Quests, BrandishUiAtlas.radialMenuIconQuest, "Quests"),
        RadialMenuItem(PlayerMenuTab.Settings, BrandishUiAtlas.radialMenuIconSettings, "Settings"),
        RadialMenuItem(PlayerMenuTab.Codex, BrandishUiAtlas.radialMenuIconCodex, "Codex"),
        RadialMenuItem(PlayerMenuTab.Equipment, BrandishUiAtlas.radialMenuIconEquipment, "Equipment"),
    )

    // The extra 100 dp leaves about 50 dp beyond the radius on each side for slice bodies; the
    // default 120 dp radius gives a 340 dp box.
    Box(
        modifier = modifier.size(radius * 2 + 100.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Center dot
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.1f)),
        )

        items.forEachIndexed { index, item ->
            val angle = Math.toRadians((index * 60f - 90).toDouble())
            // Offsets are measured from the centered position, so with radius 120 dp index 0 gives
            // x≈0, y=-120 and index 1 gives x≈103.9, y=-60.
            val x = Dp((radius.value * Math.cos(angle)).toFloat())
            val y = Dp((radius.value * Math.sin(angle)).toFloat())

            // A null selectedTab matches no item, so no slice is highlighted.
            RadialSlice(
                item = item,
                isActive = item.tab == selectedTab,
                onClick = { onTabSelected(item.tab) },
                modifier = Modifier.offset(x = x, y = y),
            )
        }
    }
}

@Composable
private fun RadialSlice(
    item: RadialMenuItem,
    isActive: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The click target covers the whole 80 dp column, so both the icon and the label trigger
    // selection.
    Column(
        modifier = modifier
            .width(80.dp)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 8 dp padding leaves a 40 dp interior inside the 56 dp circle, and the 32 dp sprite
        // is centered within it.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(if (isActive) Color(0xFF6750A4).copy(alpha = 0.4f) else Color.Black.copy(alpha = 0.4f))
                .padding(8.dp),
            contentAlignment = Alignment.Center,
        ) {
            BrandishSprite(
                atlasResource = R.drawable.ui_spritesheet,
                sprite = item.icon,
                modifier = Modifier.size(32.dp),
                sourcePixelSize = 2.dp,
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        // Explicit fontSize and fontWeight take precedence over the same values in the labelSmall
        // style.
        Text(
            text = item.label,
            color = if (isActive) Color.White else Color(0xFFAAAABB),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
