/*
 * Builds the adventure view by stacking a map screen, a player status bar and an optional player
 * menu in one box. AdventureScreen owns the only state here: whether the menu is open and which
 * tab it shows. It passes both down with callbacks that change them. The status bar loads its
 * paper-doll catalogs once and parses the session's appearance and equipment JSON into a portrait.
 * It reads name, level, gold and XP straight from Session, with fallback values, and
 * CharacterTabContent repeats the name and level fallbacks and adds base damage.
 */
package com.torlaza.brandish.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torlaza.brandish.graphics.paperdoll.PaperDollExpressionCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollFacialHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollHudPortrait
import com.torlaza.brandish.graphics.paperdoll.PaperDollParser
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemCatalog
import com.torlaza.brandish.player.Session
import com.torlaza.brandish.screens.player.PlayerMenuOverlay
import com.torlaza.brandish.ui.theme.DWColors

@Composable
fun AdventureScreen(onBackClick: () -> Unit) {
    // Starts closed; only the avatar click opens it and only the overlay's onClose callback closes
    // it.
    var showPlayerMenu by remember { mutableStateOf(false) }
    // Keeps its value while the overlay is closed, but each avatar click resets it to Character,
    // so the menu always opens on that tab.
    var selectedTab by remember { mutableStateOf(PlayerMenuTab.Character) }

    // Box draws children in declaration order, so the map sits at the bottom, the bar over it at
    // top-start, and the overlay, when present, over both.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // onBackClick is passed through unchanged; this screen never calls it itself.
        MapLabScreen(onBackClick = onBackClick)
        TopPlayerBar(onAvatarClick = {
            showPlayerMenu = true
            selectedTab = PlayerMenuTab.Character
        })

        // When closed, the overlay leaves composition, so anything it remembers internally is
        // discarded and rebuilt on the next open.
        if (showPlayerMenu) {
            PlayerMenuOverlay(
                selectedTab = selectedTab,
                onTabSelected = { selectedTab = it },
                onClose = { showPlayerMenu = false }
            )
        }
    }
}

@Composable
private fun TopPlayerBar(onAvatarClick: () -> Unit) {
    val ctx = LocalContext.current
    // These remember calls have no keys, so each catalog loads once when the bar enters
    // composition and is reused on every later recomposition.
    val hairCatalog = remember { PaperDollHairCatalog.load(ctx) }
    val facialCatalog = remember { PaperDollFacialHairCatalog.load(ctx) }
    val exprCatalog = remember { PaperDollExpressionCatalog.load(ctx) }
    val itemCatalog = remember { PaperDollItemCatalog.load(ctx) }

    // Keyed on both JSON strings, so parsing reruns only when either value differs from the
    // previous composition; a null result selects the placeholder below.
    val appearance = remember(Session.appearanceJson, Session.equippedItemsJson) {
        PaperDollParser.parseAppearance(Session.appearanceJson, Session.equippedItemsJson, hairCatalog, facialCatalog, exprCatalog, itemCatalog)
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(DWColors.shiningPanel.copy(alpha = 0.95f))
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Portrait, or a placeholder when no appearance could be parsed
        if (appearance != null) {
            PaperDollHudPortrait(appearance = appearance, modifier = Modifier.clickable { onAvatarClick() })
        } else {
            // The placeholder keeps the same click handler, so the menu can still be opened when
            // the appearance fails to parse.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .background(DWColors.gold)
                    .clickable { onAvatarClick() },
                contentAlignment = Alignment.Center
            ) {
                Text("🙂")
            }
        }

        Spacer(modifier = Modifier.width(16.dp))

        // weight(1f) gives this column all the row width left after the portrait and spacer.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Name, level and gold
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = Session.characterName ?: "Unknown Hero",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = "Lv ${Session.level ?: 1}",
                        color = Color(0xFFAAAABB),
                        style = MaterialTheme.typography.labelMedium
                    )
                }
                Text(
                    text = "🪙 ${Session.gold ?: 0}",
                    color = DWColors.gold,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleMedium
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // XP progress bar
            Column {
                val currentXp = Session.xp ?: 0
                val xpNeeded = Session.xpNeeded ?: 100
                // A missing XP value counts as 0 and a missing requirement as 100. For example, 50
                // of 200 gives 0.25, and 300 of 200 gives 1.5, which is clamped to a full bar at
                // 1.0. The text below still shows the raw numbers.
                val progress = (currentXp.toFloat() / xpNeeded).coerceIn(0f, 1f)
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    color = DWColors.selectedBlue,
                    trackColor = DWColors.shiningPanelDark,
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "XP $currentXp / $xpNeeded",
                    color = Color(0xFF888899),
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/**
 * Uses the same fallbacks as the status bar, Unknown Hero and level 1, and shows a base damage of
 * 1 when Session has none.
 */
@Composable
fun CharacterTabContent() {
    Column {
        Text(
            text = Session.characterName ?: "Unknown Hero",
            style = MaterialTheme.typography.headlineSmall
        )
        Text("Level ${Session.level ?: 1}")
        Text("Base Damage: ${Session.baseDamage ?: 1}")
    }
}
