/*
 * Runs the paper-doll lab. The screen loads the hair, facial hair, expression and item catalogs
 * once, holds a single nullable appearance as state, and draws the doll above a scrolling panel of
 * menus. Two enums choose the menu: one for the top level and one for the body sub-editor, and
 * buttons set them directly. Body callbacks pass the current appearance and onAppearanceChange to
 * change handlers, while equipment changes build their copy here; either way the new appearance
 * replaces the state and the doll redraws. Two private extension functions map each equipment slot
 * to its appearance field, one to read it and one to return a copy with it replaced.
 */
package com.torlaza.brandish.labs

import androidx.compose.foundation.background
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.unit.sp
import com.torlaza.brandish.R
import com.torlaza.brandish.graphics.paperdoll.CharacterPaperDoll
import com.torlaza.brandish.graphics.paperdoll.ChoiceSelector
import com.torlaza.brandish.graphics.paperdoll.HairEditor
import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.graphics.paperdoll.PaperDollExpressionCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollFacialHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollHairCatalog
import com.torlaza.brandish.graphics.paperdoll.SkinEditor
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollEquipmentSlot
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemCatalog
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemStyle
import com.torlaza.brandish.graphics.paperdoll.prettifyKey
import com.torlaza.brandish.screens.onBodyTypeChange
import com.torlaza.brandish.screens.onExpressionChange
import com.torlaza.brandish.screens.onEyeColorChange
import com.torlaza.brandish.screens.onFacialHairColorChange
import com.torlaza.brandish.screens.onFacialHairStyleChange
import com.torlaza.brandish.screens.onHairColorChange
import com.torlaza.brandish.screens.onHairStyleChange
import com.torlaza.brandish.screens.onMatchFacialHairToggle
import com.torlaza.brandish.screens.onSkinToneChange
import com.torlaza.brandish.ui.pixel.BrandishPanel
import com.torlaza.brandish.ui.pixel.BrandishPressableButton

/**
 * Declaration order sets ordinals ROOT=0, BODY=1, EQUIP=2; reordering entries changes them.
 */
private enum class PaperDollLabSection { ROOT, BODY, EQUIP }

/**
 * Kotlin makes this file-private, so only this file can refer to it.
 */
private enum class BodyEditorSection { SKIN, HAIR }

// The doll over a panel: ROOT leads to BODY (the skin or the hair editor) and EQUIP (an item, or
// none, per slot). It starts from the UI Lab's mock appearance; every change redraws the doll.
@Composable
fun PaperDollLabScreen(onBackClick: () -> Unit) {
    // The context is needed to load the catalogs and the mock appearance from resources.
    val context = LocalContext.current
    // Each catalog is loaded on first composition and reused across recompositions; remember has
    // no key, so none is reloaded while the screen stays composed.
    val hairCatalog = remember { PaperDollHairCatalog.load(context) }
    val facialHairCatalog = remember { PaperDollFacialHairCatalog.load(context) }
    val expressionCatalog = remember { PaperDollExpressionCatalog.load(context) }
    val itemCatalog = remember { PaperDollItemCatalog.load(context) }
    // Single source of truth for the doll: editors read from it, and a change replaces the whole
    // value rather than editing fields in place.
    var appearance by remember { mutableStateOf<PaperDollAppearance?>(null) }
    var section by remember { mutableStateOf(PaperDollLabSection.ROOT) }
    // Held apart from section, so leaving BODY and coming back reopens whichever of Skin or Hair
    // was shown last.
    var bodySection by remember { mutableStateOf(BodyEditorSection.SKIN) }
    // Assigning the state triggers recomposition, so the doll and every selector pick up the new
    // values on the next frame.
    val onAppearanceChange: (PaperDollAppearance) -> Unit = { appearance = it }

    // Keyed on Unit, so the mock appearance is loaded once when the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        appearance = loadMockPaperDollAppearance(context)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF5A5A58))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "Paper Doll Lab", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = Color.White)
        Spacer(modifier = Modifier.height(12.dp))

        // Until the mock appearance has loaded, only the title is drawn.
        appearance?.let { current ->
            CharacterPaperDoll(appearance = current)
            Spacer(modifier = Modifier.height(12.dp))

            // weight(1f) gives the panel whatever height is left under the title and doll; its
            // inner Column scrolls when the editors need more than that.
            BrandishPanel(R.drawable.ui_spritesheet, modifier = Modifier.fillMaxWidth().weight(1f)) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Only one menu is composed at a time, and switching section keeps the
                    // appearance untouched.
                    when (section) {
                        PaperDollLabSection.ROOT -> {
                            BrandishPressableButton(R.drawable.ui_spritesheet, "Body", { section = PaperDollLabSection.BODY })
                            BrandishPressableButton(R.drawable.ui_spritesheet, "Equipment", { section = PaperDollLabSection.EQUIP })
                            BrandishPressableButton(R.drawable.ui_spritesheet, "Back", onBackClick)
                        }

                        // The Skin and Hair buttons only switch bodySection; no appearance change
                        // happens until a selector arrow is pressed.
                        PaperDollLabSection.BODY -> {
                            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                                BrandishPressableButton(R.drawable.ui_spritesheet, "Skin", { bodySection = BodyEditorSection.SKIN })
                                BrandishPressableButton(R.drawable.ui_spritesheet, "Hair", { bodySection = BodyEditorSection.HAIR })
                            }
                            when (bodySection) {
                                // Only the body-type handler also receives all three catalogs; the
                                // other handlers take the current appearance, the new value and
                                // onAppearanceChange.
                                BodyEditorSection.SKIN -> SkinEditor(
                                    bodyType = current.bodyType,
                                    skinTone = current.skinTone,
                                    expressions = expressionCatalog.forBodyType(current.bodyType),
                                    expressionStyle = current.expressionStyle,
                                    eyeColor = current.eyeColor,
                                    onBodyTypeChange = {
                                        onBodyTypeChange(current, it, hairCatalog, facialHairCatalog, expressionCatalog, onAppearanceChange)
                                    },
                                    onSkinToneChange = { onSkinToneChange(current, it, onAppearanceChange) },
                                    onExpressionChange = { onExpressionChange(current, it, onAppearanceChange) },
                                    onEyeColorChange = { onEyeColorChange(current, it, onAppearanceChange) },
                                    showBodyTypeSelector = true,
                                )

                                // Style lists are filtered by the current body type, so changing
                                // body type also changes which styles the arrows step through.
                                BodyEditorSection.HAIR -> HairEditor(
                                    hairStyles = hairCatalog.forBodyType(current.bodyType),
                                    selectedHairStyle = current.hairStyle,
                                    selectedHairColor = current.hairColor,
                                    facialHairStyles = facialHairCatalog.forBodyType(current.bodyType),
                                    selectedFacialHairStyle = current.facialHairStyle,
                                    selectedFacialHairColor = current.facialHairColor,
                                    matchFacialHairColor = current.matchFacialHairColor,
                                    onHairStyleChange = { onHairStyleChange(current, it, onAppearanceChange) },
                                    onHairColorChange = { onHairColorChange(current, it, onAppearanceChange) },
                                    onFacialHairStyleChange = { onFacialHairStyleChange(current, it, onAppearanceChange) },
                                    onMatchFacialHairColorChange = { onMatchFacialHairToggle(current, onAppearanceChange) },
                                    onFacialHairColorChange = { onFacialHairColorChange(current, it, onAppearanceChange) },
                                )
                            }
                            // Returns to the top menu but leaves bodySection as it is.
                            BrandishPressableButton(R.drawable.ui_spritesheet, "Back", { section = PaperDollLabSection.ROOT })
                        }

                        PaperDollLabSection.EQUIP -> {
                            // One selector per slot, in enum order. Each list starts with null,
                            // shown as None, so any slot can be emptied. With catalog items a and
                            // b, the list is [null, a, b]: from None, Next gives a and Previous
                            // gives b. An equipped item missing from the list has index -1, so
                            // Next jumps to None and Previous to b.
                            PaperDollEquipmentSlot.entries.forEach { slot ->
                                ChoiceSelector(
                                    prettifyKey(slot.name.lowercase()),
                                    listOf(null) + itemCatalog.forSlot(slot, current.bodyType),
                                    current.equipped(slot),
                                    { item -> item?.let { prettifyKey(it.key) } ?: "None" },
                                ) { onAppearanceChange(current.withEquipped(slot, it)) }
                            }
                            BrandishPressableButton(R.drawable.ui_spritesheet, "Back", { section = PaperDollLabSection.ROOT })
                        }
                    }
                }
            }
        }
    }
}

// The item the doll wears in a slot; of the two back and the two deco places, the first.
private fun PaperDollAppearance.equipped(slot: PaperDollEquipmentSlot): PaperDollItemStyle? = when (slot) {
    // Used as an expression, this when must cover every slot, so adding a slot to the enum stops
    // compilation until it gets a branch here and in withEquipped.
    PaperDollEquipmentSlot.WEAPON -> equippedWeapon
    PaperDollEquipmentSlot.SHIELD -> equippedShield
    PaperDollEquipmentSlot.HAT_DECO -> equippedHatDeco
    PaperDollEquipmentSlot.HAT -> equippedHat
    PaperDollEquipmentSlot.HAT_ADDON -> equippedHatAddon
    PaperDollEquipmentSlot.CLOAK -> equippedCloak
    PaperDollEquipmentSlot.TORSO -> equippedTorso
    PaperDollEquipmentSlot.GLOVES -> equippedGloves
    PaperDollEquipmentSlot.LEGS -> equippedLegs
    PaperDollEquipmentSlot.FOOTWEAR -> equippedFootwear
    PaperDollEquipmentSlot.BACK_DECO -> equippedBackDeco1
    PaperDollEquipmentSlot.NECKLACE -> equippedNecklace
    PaperDollEquipmentSlot.BELT -> equippedBelt
    PaperDollEquipmentSlot.RING_LEFT -> equippedRingLeft
    PaperDollEquipmentSlot.RING_RIGHT -> equippedRingRight
    PaperDollEquipmentSlot.DECO -> equippedDeco1
    PaperDollEquipmentSlot.FACE -> equippedFace
}

/**
 * Mirror of equipped: each branch must write the same field that equipped reads for that slot, or
 * a selector would show one item while storing another. Each branch returns a copy, and the
 * receiver is left unchanged.
 */
private fun PaperDollAppearance.withEquipped(slot: PaperDollEquipmentSlot, item: PaperDollItemStyle?) = when (slot) {
    PaperDollEquipmentSlot.WEAPON -> copy(equippedWeapon = item)
    PaperDollEquipmentSlot.SHIELD -> copy(equippedShield = item)
    PaperDollEquipmentSlot.HAT_DECO -> copy(equippedHatDeco = item)
    PaperDollEquipmentSlot.HAT -> copy(equippedHat = item)
    PaperDollEquipmentSlot.HAT_ADDON -> copy(equippedHatAddon = item)
    PaperDollEquipmentSlot.CLOAK -> copy(equippedCloak = item)
    PaperDollEquipmentSlot.TORSO -> copy(equippedTorso = item)
    PaperDollEquipmentSlot.GLOVES -> copy(equippedGloves = item)
    PaperDollEquipmentSlot.LEGS -> copy(equippedLegs = item)
    PaperDollEquipmentSlot.FOOTWEAR -> copy(equippedFootwear = item)
    PaperDollEquipmentSlot.BACK_DECO -> copy(equippedBackDeco1 = item)
    PaperDollEquipmentSlot.NECKLACE -> copy(equippedNecklace = item)
    PaperDollEquipmentSlot.BELT -> copy(equippedBelt = item)
    PaperDollEquipmentSlot.RING_LEFT -> copy(equippedRingLeft = item)
    PaperDollEquipmentSlot.RING_RIGHT -> copy(equippedRingRight = item)
    PaperDollEquipmentSlot.DECO -> copy(equippedDeco1 = item)
    PaperDollEquipmentSlot.FACE -> copy(equippedFace = item)
}
