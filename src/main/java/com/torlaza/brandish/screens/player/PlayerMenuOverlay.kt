/*
 * Builds a full-screen player menu that opens as a radial tab picker and switches to a paged panel
 * for the chosen tab, along with an equipment page that shows a paper-doll preview ringed by slot
 * icons. PlayerMenuOverlay keeps its radial-or-page mode as local state, while the caller owns the
 * selected tab and closing through callbacks. Picking a tab reports it upward and flips to page
 * mode. The header's back icon flips back, and the close icon or a tap on the dimmed backdrop
 * calls onClose. EquipmentTabContent parses the Session appearance and equipped-item JSON against
 * loaded catalogs, and each EquipmentSlot shows a filled background or its placeholder depending
 * on whether that piece is present.
 */
package com.torlaza.brandish.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torlaza.brandish.R
import com.torlaza.brandish.graphics.paperdoll.PaperDollExpressionCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollFacialHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollParser
import com.torlaza.brandish.graphics.paperdoll.PaperDollRenderer
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemCatalog
import com.torlaza.brandish.player.Session
import com.torlaza.brandish.screens.CharacterTabContent
import com.torlaza.brandish.screens.PlayerMenuTab
import com.torlaza.brandish.ui.pixel.BrandishFrame
import com.torlaza.brandish.ui.pixel.BrandishPanel
import com.torlaza.brandish.ui.pixel.BrandishRadialMenu
import com.torlaza.brandish.ui.pixel.BrandishSprite
import com.torlaza.brandish.ui.pixel.BrandishUiAtlas
import com.torlaza.brandish.ui.pixel.SpriteRegion

/**
 * Renders either the radial picker or the page for selectedTab, depending on menuMode. selectedTab
 * is read only in page mode, and closing is always left to the caller through onClose.
 */
@Composable
fun PlayerMenuOverlay(
    selectedTab: PlayerMenuTab,
    onTabSelected: (PlayerMenuTab) -> Unit,
    onClose: () -> Unit
) {
    // The remembered mode is not saved across leaving composition, so each time the overlay is
    // composed anew it starts at the radial picker.
    var menuMode by remember { mutableStateOf(PlayerMenuMode.Radial) }

    // The 60% black backdrop fills the screen and closes the menu on tap, so a tap anywhere not
    // claimed by the content in front of it dismisses the overlay.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .clickable(onClick = onClose),
        contentAlignment = Alignment.Center
    ) {
        when (menuMode) {
            PlayerMenuMode.Radial -> {
                // Passing null means no tab is shown as selected in the radial menu. The callback
                // reports the tab to the caller first and then switches to page mode, both in the
                // same event, so the page composes with the tab the caller now holds.
                BrandishRadialMenu(
                    selectedTab = null,
                    onTabSelected = { tab ->
                        onTabSelected(tab)
                        menuMode = PlayerMenuMode.Page
                    }
                )
            }
            PlayerMenuMode.Page -> {
                // The clickable comes after padding(16.dp), so its hit area is the inset region
                // only. The 16dp strip around the panel still shows the dimmed backdrop behind it.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                        .clickable(enabled = false) {},
                    contentAlignment = Alignment.TopStart
                ) {
                    BrandishPanel(
                        modifier = Modifier.fillMaxSize(),
                        atlasResource = R.drawable.ui_spritesheet,
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(24.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The back icon, title and close icon overlap in one full-width Box.
                            // The icons are pinned to the start and end and the title uses the
                            // centre alignment, so the title stays centred whatever the icon
                            // widths are.
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.Center
                            ) {
                                // Returning to the radial picker does not call onTabSelected, so
                                // selectedTab keeps the last chosen value until another tab is
                                // picked.
                                BrandishSprite(
                                    atlasResource = R.drawable.ui_spritesheet,
                                    sprite = BrandishUiAtlas.accessPlayerMenuIcon,
                                    modifier = Modifier
                                        .align(Alignment.CenterStart)
                                        .clickable { menuMode = PlayerMenuMode.Radial }
                                )
                                // The title is the enum constant's name in upper case, for example
                                // PlayerMenuTab.Equipment shows "EQUIPMENT".
                                Text(
                                    text = selectedTab.name.uppercase(),
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.titleLarge
                                )
                                BrandishSprite(
                                    atlasResource = R.drawable.ui_spritesheet,
                                    sprite = BrandishUiAtlas.closePlayerMenuIcon,
                                    modifier = Modifier
                                        .align(Alignment.CenterEnd)
                                        .clickable { onClose() }
                                )
                            }
                            Spacer(Modifier.height(24.dp))
                            // weight(1f) gives the tab content all the column height left after
                            // the header row and the 24dp spacer.
                            Box(
                                modifier = Modifier.weight(1f),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // Only Character and Equipment have real content. Inventory,
                                // Quests, Codex and Settings fall through to PlaceholderTab, so a
                                // new tab needs its own branch here.
                                when (selectedTab) {
                                    PlayerMenuTab.Character -> CharacterTabContent()
                                    PlayerMenuTab.Inventory -> PlaceholderTab("Inventory")
                                    PlayerMenuTab.Equipment -> EquipmentTabContent()
                                    PlayerMenuTab.Quests -> PlaceholderTab("Quests")
                                    PlayerMenuTab.Codex -> PlaceholderTab("Codex")
                                    PlayerMenuTab.Settings -> PlaceholderTab("Settings")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a fixed-size panel with the paper-doll preview in a central frame and sixteen slot icons
 * placed by offsets around it. Each slot's filled state comes from the parsed appearance.
 */
@Composable
fun EquipmentTabContent() {
    val context = LocalContext.current
    // These remember calls have no keys, so the four catalogs load once when this composable
    // enters composition and are reused on every recomposition.
    val hairCatalog = remember { PaperDollHairCatalog.load(context) }
    val facialHairCatalog = remember { PaperDollFacialHairCatalog.load(context) }
    val expressionCatalog = remember { PaperDollExpressionCatalog.load(context) }
    val itemCatalog = remember { PaperDollItemCatalog.load(context) }
    // Keyed on both JSON strings, the parse reruns only when either one differs from the previous
    // composition. The result can be null, and then the doll is skipped and every slot shows its
    // placeholder through the safe calls below.
    val appearance  = remember(Session.appearanceJson, Session.equippedItemsJson) {
        PaperDollParser.parseAppearance(
            Session.appearanceJson,
            Session.equippedItemsJson,
            hairCatalog,
            facialHairCatalog,
            expressionCatalog,
            itemCatalog
        )
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 256x320dp sub-panel with 8dp padding leaves a 240x304dp content area. That area is
        // centred at (0, 0) for all the slot offsets below.
        BrandishPanel(
            modifier = Modifier.size(256.dp, 320.dp),
            atlasResource = R.drawable.ui_spritesheet,
            definition = BrandishUiAtlas.subPanel,
            contentPadding = PaddingValues(8.dp)
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The 128x198dp frame, centred in the panel, spans ±64dp horizontally and ±99dp
                // vertically around the centre.
                BrandishFrame(
                    modifier = Modifier.size(128.dp, 198.dp),
                    atlasResource = R.drawable.ui_spritesheet
                ) {
                    if (appearance != null) {
                        // The doll is a 128dp square centred in the frame and raised 10dp, so its
                        // drawn box spans about -74dp to 54dp vertically.
                        PaperDollRenderer(
                            appearance = appearance,
                            modifier = Modifier
                                .size(128.dp)
                                .align(Alignment.Center)
                                .offset(y = (-10).dp)
                        )
                    }
                }

                // The top row sits at y=-125 with x at -44, 0 and 44. Each slot is 32dp, so a row
                // spans -141..-109dp. That clears the frame's -99dp edge and stays inside the
                // panel's -152dp edge, with 12dp gaps between slots 44dp apart.
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotFacePlaceholder,
                    isFilled = appearance?.equippedFace != null,
                    modifier = Modifier.offset(x = (-44).dp, y = (-125).dp)
                )
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotHeadPlaceholder,
                    isFilled = appearance?.equippedHat != null,
                    modifier = Modifier.offset(x = 0.dp, y = (-125).dp)
                )
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotNecklacePlaceholder,
                    isFilled = appearance?.equippedNecklace != null,
                    modifier = Modifier.offset(x = 44.dp, y = (-125).dp)
                )
                // The bottom row mirrors the top at y=125 and spans 109..141dp, again just outside
                // the frame and inside the panel.
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotDecoPlaceholder,
                    isFilled = appearance?.equippedDeco1 != null,
                    modifier = Modifier.offset(x = (-44).dp, y = 125.dp)
                )
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotFeetPlaceholder,
                    isFilled = appearance?.equippedFootwear != null,
                    modifier = Modifier.offset(x = 0.dp, y = 125.dp)
                )
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotDecoPlaceholder,
                    isFilled = appearance?.equippedDeco2 != null,
                    modifier = Modifier.offset(x = 44.dp, y = 125.dp)
                )
                // The left column at x=-90 spans -106..-74dp, clear of the frame's -64dp edge. Its
                // five slots step 44dp from y=-88 to y=88.
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotCloakPlaceholder,
                    isFilled = appearance?.equippedCloak != null,
                    modifier = Modifier.offset(x = (-90).dp, y = (-88).dp)
                )
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotBeltsPlaceholder,
                    isFilled = appearance?.equippedBelt != null,
                    modifier = Modifier.offset(x = (-90).dp, y = (-44).dp)
                )
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotGlovesPlaceholder,
                    isFilled = appearance?.equippedGloves != null,
                    modifier = Modifier.offset(x = (-90).dp, y = 0.dp)
                )
                // The left column carries the right ring and the right-hand weapon, so the
                // character's right side is drawn on the viewer's left.
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotRingPlaceholder,
                    isFilled = appearance?.equippedRingRight != null,
                    modifier = Modifier.offset(x = (-90).dp, y = 44.dp)
                )
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotRightHandPlaceholder,
                    isFilled = appearance?.equippedWeapon != null,
                    modifier = Modifier.offset(x = (-90).dp, y = 88.dp)
                )
                // The right column at x=90 mirrors the left one, with torso, a locked slot, legs,
                // left ring and shield from top to bottom.
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotBodyPlaceholder,
                    isFilled = appearance?.equippedTorso != null,
                    modifier = Modifier.offset(x = 90.dp, y = (-88).dp)
                )
                // isFilled is hard-coded to false here, so this position always shows the locked
                // placeholder.
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotLockedPlaceholder,
                    isFilled = false,
                    modifier = Modifier.offset(x = 90.dp, y = (-44).dp)
                )
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotLegsPlaceholder,
                    isFilled = appearance?.equippedLegs != null,
                    modifier = Modifier.offset(x = 90.dp, y = 0.dp)
                )
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotRingPlaceholder,
                    isFilled = appearance?.equippedRingLeft != null,
                    modifier = Modifier.offset(x = 90.dp, y = 44.dp)
                )
                EquipmentSlot(
                    placeholderIcon = BrandishUiAtlas.equipmentSlotLeftHandPlaceholder,
                    isFilled = appearance?.equippedShield != null,
                    modifier = Modifier.offset(x = 90.dp, y = 88.dp)
                )
            }
        }
        Spacer(Modifier.height(24.dp))
        Text(
            text = "<SELECTED ITEM>",
            color = Color.White,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = "Text about the item goes here.",
            color = Color(0xFFAAAABB),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Draws a 32dp slot consisting of the shared slot frame with either the common filled background
 * or the given placeholder sprite on top.
 */
@Composable
private fun EquipmentSlot(
    placeholderIcon: SpriteRegion,
    isFilled: Boolean,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier.size(32.dp),
        contentAlignment = Alignment.Center
    ) {
        BrandishSprite(
            atlasResource = R.drawable.ui_spritesheet,
            sprite = BrandishUiAtlas.equipmentSlotFrame,
            modifier = Modifier.size(96.dp),
            sourcePixelSize = 2.dp
        )
        // Draw filled background or placeholder icon inside the frame
        val region = if (isFilled) {
            BrandishUiAtlas.equipmentSlotFilledBackground
        } else {
            placeholderIcon
        }
        // This sprite is the later child of the Box, so it draws over the frame. A filled slot
        // shows only the shared filled background, never the placeholder.
        BrandishSprite(
            atlasResource = R.drawable.ui_spritesheet,
            sprite = region,
            modifier = Modifier.size(32.dp),
            sourcePixelSize = 2.dp
        )
    }
}

/**
 * Fills the content area with centred grey text built from name, for example "Quests coming soon"
 * for the Quests tab.
 */
@Composable
private fun PlaceholderTab(name: String) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "$name coming soon",
            color = Color(0xFF666677),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
