/*
 * Shows a two-column grid of character slots: one card per existing character, then clickable
 * empty cards up to the unlocked count, then inert locked cards up to the maximum. The four
 * paper-doll catalogs are loaded once per composition and handed to every character card. Each
 * card parses that character's appearance and equipment JSON into a paper-doll appearance and
 * draws it, or shows a text placeholder when parsing yields null. Selecting a character, tapping
 * an empty slot and pressing the bottom button are reported only through the three callbacks; this
 * screen holds no selection state of its own.
 */
package com.torlaza.brandish.screens

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torlaza.brandish.R
import com.torlaza.brandish.graphics.paperdoll.CharacterPaperDoll
import com.torlaza.brandish.graphics.paperdoll.PaperDollExpressionCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollFacialHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollParser
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemCatalog
import com.torlaza.brandish.network.CharacterListItem
import com.torlaza.brandish.ui.pixel.BrandishPanel
import com.torlaza.brandish.ui.pixel.BrandishPressableButton
import com.torlaza.brandish.ui.theme.DWColors

@Composable
fun CharacterSelectScreen(
    characters: List<CharacterListItem>,
    unlockedSlots: Int,
    maxSlots: Int,
    onCharacterSelected: (CharacterListItem) -> Unit,
    onCreateNewClick: () -> Unit,
    onBackClick: () -> Unit
) {
    val context = LocalContext.current
    // `remember` has no keys, so each catalog is loaded once when the screen enters composition
    // and is reused on every recomposition instead of being reloaded from the context.
    val hairCatalog = remember { PaperDollHairCatalog.load(context) }
    val facialHairCatalog = remember { PaperDollFacialHairCatalog.load(context) }
    val expressionCatalog = remember { PaperDollExpressionCatalog.load(context) }
    val itemCatalog = remember { PaperDollItemCatalog.load(context) }

    Box(modifier = Modifier.fillMaxSize().background(DWColors.screenBackground), contentAlignment = Alignment.TopStart) {
        BrandishPanel(modifier = Modifier.fillMaxSize().padding(16.dp), atlasResource = R.drawable.ui_spritesheet) {
            Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("Select Character", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    // The counter compares filled slots with unlocked slots, not with `maxSlots`,
                    // so locked cards do not count toward the total shown.
                    Text("${characters.size} / $unlockedSlots Slots", color = Color(0xFFAAAABB), fontSize = 14.sp)
                }

                Spacer(modifier = Modifier.height(20.dp))

                // For example, 3 characters with 5 unlocked and 8 maximum slots gives 2 empty
                // cards and 3 locked cards, filling all 8 grid cells.
                val emptySlots = unlockedSlots - characters.size
                val lockedSlots = maxSlots - unlockedSlots

                // `weight(1f)` gives the grid all the column height left after the header and the
                // button, so the button stays pinned at the bottom while the grid scrolls.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Character cards come first, in list order; the click lambda reads
                    // `characters[index]` again, so it passes the item at that position.
                    items(characters.size) { index ->
                        CharacterSlot(
                            character = characters[index],
                            hairCatalog = hairCatalog,
                            facialHairCatalog = facialHairCatalog,
                            expressionCatalog = expressionCatalog,
                            itemCatalog = itemCatalog,
                            onClick = { onCharacterSelected(characters[index]) }
                        )
                    }

                    // Each empty card fires the same create callback, with no slot index attached.
                    items(emptySlots) { EmptySlot(onClick = onCreateNewClick) }

                    items(lockedSlots) { LockedSlot() }
                }

                Spacer(modifier = Modifier.height(16.dp))
                BrandishPressableButton(atlasResource = R.drawable.ui_spritesheet, text = "Main Menu", onClick = onBackClick, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

@Composable
private fun CharacterSlot(
    character: CharacterListItem,
    hairCatalog: PaperDollHairCatalog,
    facialHairCatalog: PaperDollFacialHairCatalog,
    expressionCatalog: PaperDollExpressionCatalog,
    itemCatalog: PaperDollItemCatalog,
    onClick: () -> Unit
) {
    val context = LocalContext.current

    // 1. Parse the Part Selection Strings into a UI Appearance Model
    val appearance = remember(character.appearanceJson, character.equippedItemsJson) {
        PaperDollParser.parseAppearance(
            appearanceJson = character.appearanceJson,
            equippedItemsJson = character.equippedItemsJson,
            hairCatalog = hairCatalog,
            facialHairCatalog = facialHairCatalog,
            expressionCatalog = expressionCatalog,
            itemCatalog = itemCatalog
        )
    }

    // 2. Safely resolve dynamic localization ID to look up the Class Name
    val classNameKey = character.classNameKey
    // `getIdentifier` looks up a string resource by its name and returns 0 when there is none;
    // `takeIf` turns that 0 into null so the `when` below can fall back. The lookup is cached per
    // key.
    val resId = remember(classNameKey) {
        context.resources.getIdentifier(character.classNameKey, "string", context.packageName)
            .takeIf { it != 0 }
    }

    val displayClassName = when {
        // For a key such as a class name with no matching string resource, `resId` is null and the
        // raw key text is displayed instead.
        resId != null -> stringResource(id = resId)
        else -> character.classNameKey // Fallback to raw value if missing
    }

    // All three slot kinds use a full-width card of height 256.dp, so mixed rows in the grid line
    // up.
    Card(
        modifier = Modifier.fillMaxWidth().height(256.dp).clickable { onClick() },
        colors = CardDefaults.cardColors(containerColor = Color(0xFF191922)),
        border = BorderStroke(1.dp, Color(0xFF30303A))
    ) {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = character.name, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(text = "$displayClassName Lv.${character.level}", color = Color(0xFFAAAABB), fontSize = 12.sp)

            Spacer(modifier = Modifier.height(8.dp))

            // Black avatar viewport
            Box(modifier = Modifier.weight(1f).fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Color.Black), contentAlignment = Alignment.BottomCenter) {
                // A null appearance shows the placeholder, which overrides the box's bottom
                // alignment to sit in the centre. A parsed appearance is drawn at 220.dp, anchored
                // at the bottom of the black viewport.
                appearance?.let {
                    CharacterPaperDoll(
                        appearance = it,
                        modifier = Modifier.size(220.dp)
                    )
                } ?: Text("Preview Missing", color = Color.DarkGray, fontSize = 10.sp, modifier = Modifier.align(Alignment.Center))
            }
        }
    }
}

@Composable
private fun EmptySlot(onClick: () -> Unit) {
    // The empty slot has the same dark colours as a character card at half alpha and has no
    // content, so it reads as an open slot that still responds to taps.
    Card(
        modifier = Modifier.fillMaxWidth().height(256.dp).clickable { onClick() },
        colors = CardDefaults.cardColors(containerColor = Color(0xFF191922).copy(alpha = 0.5f)),
        border = BorderStroke(1.dp, Color(0xFF30303A).copy(alpha = 0.5f))
    ) {}
}

@Composable
private fun LockedSlot() {
    // Unlike the other two slot kinds, the locked card has no `clickable` modifier, so taps on it
    // do nothing.
    Card(
        modifier = Modifier.fillMaxWidth().height(256.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF101014)),
        border = BorderStroke(1.dp, Color(0xFF202025))
    ) {}
}
