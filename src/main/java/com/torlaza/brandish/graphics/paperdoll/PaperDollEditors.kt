/*
 * Renders the character-appearance editors as stacks of centred selectors and keeps no state of
 * its own. Each editor receives the current values plus one callback per option, and reports a
 * newly chosen value through that callback. The shared ChoiceSelector finds the selected entry's
 * position in its list by equality, shows its name in a BrandishSelector, and on each arrow press
 * hands the neighbouring entry to onChange. A row therefore only moves once the caller stores the
 * new value and passes it back in.
 */
package com.torlaza.brandish.graphics.paperdoll

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.torlaza.brandish.R
import com.torlaza.brandish.graphics.palettes.DyePalettes
import com.torlaza.brandish.graphics.palettes.EyePalette
import com.torlaza.brandish.graphics.palettes.EyePalettes
import com.torlaza.brandish.graphics.palettes.HairPalette
import com.torlaza.brandish.graphics.palettes.HairPalettes
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollEquipmentSlot
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemTintOverride
import com.torlaza.brandish.ui.pixel.BrandishSelector

// The appearance editors of character creation: each option is a selector whose arrows step
// through its choices and wrap at both ends.

@Composable
fun SkinEditor(
    bodyType: PaperDollBodyType,
    skinTone: SkinTone,
    expressions: List<PaperDollExpressionStyle>,
    expressionStyle: PaperDollExpressionStyle,
    eyeColor: EyePalette,
    onBodyTypeChange: (PaperDollBodyType) -> Unit,
    onSkinToneChange: (SkinTone) -> Unit,
    onExpressionChange: (PaperDollExpressionStyle) -> Unit,
    onEyeColorChange: (EyePalette) -> Unit,
    showBodyTypeSelector: Boolean,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Callers can hide the body-type row; the skin tone, expression and eye colour rows are
        // always composed.
        if (showBodyTypeSelector) {
            // Body types are stepped in the enum's declaration order, so reordering
            // PaperDollBodyType entries changes what each arrow picks.
            ChoiceSelector("Body Type", PaperDollBodyType.entries, bodyType, ::prettifyBodyType, onBodyTypeChange)
        }
        // Skin tones and eye colours come from fixed global lists.
        ChoiceSelector("Skin Tone", PaperDollSkinTones.all, skinTone, { it.displayName }, onSkinToneChange)
        // Expressions come from the caller instead; the lab screen passes only those for the
        // current body type.
        ChoiceSelector("Expression", expressions, expressionStyle, { prettifyKey(it.key) }, onExpressionChange)
        ChoiceSelector("Eye Color", EyePalettes.all, eyeColor, { it.displayName }, onEyeColorChange)
    }
}

@Composable
fun HairEditor(
    hairStyles: List<PaperDollHairStyle>,
    selectedHairStyle: PaperDollHairStyle,
    selectedHairColor: HairPalette,
    facialHairStyles: List<PaperDollFacialHairStyle>,
    selectedFacialHairStyle: PaperDollFacialHairStyle,
    selectedFacialHairColor: HairPalette,
    matchFacialHairColor: Boolean,
    onHairStyleChange: (PaperDollHairStyle) -> Unit,
    onHairColorChange: (HairPalette) -> Unit,
    onFacialHairStyleChange: (PaperDollFacialHairStyle) -> Unit,
    onMatchFacialHairColorChange: () -> Unit,
    onFacialHairColorChange: (HairPalette) -> Unit,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Hair and facial hair style lists are supplied by the caller, while both colour rows step
        // through the same HairPalettes.all list.
        ChoiceSelector("Hair Style", hairStyles, selectedHairStyle, { prettifyKey(it.key) }, onHairStyleChange)
        ChoiceSelector("Hair Color", HairPalettes.all, selectedHairColor, { it.displayName }, onHairColorChange)
        ChoiceSelector("Facial Hair", facialHairStyles, selectedFacialHairStyle, { prettifyKey(it.key) }, onFacialHairStyleChange)
        // Either arrow toggles matching.
        BrandishSelector(
            atlasResource = R.drawable.ui_spritesheet,
            label = "Match Hair Color",
            value = if (matchFacialHairColor) "Yes" else "No",
            onPrevious = onMatchFacialHairColorChange,
            onNext = onMatchFacialHairColorChange,
        )
        // This row stays composed and steppable whatever matchFacialHairColor says; the editor
        // only reports the choice, and any effect of matching is up to the caller.
        ChoiceSelector("Facial Hair Color", HairPalettes.all, selectedFacialHairColor, { it.displayName }, onFacialHairColorChange)
    }
}

// Dyes for the clothes: torso, legs and footwear, each a tint override of its slot.
@Composable
fun ClothingEditor(
    appearance: PaperDollAppearance,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // These pairs fix which slots get a dye row, in what order, and with what label.
        listOf(
            PaperDollEquipmentSlot.TORSO to "Shirt Dye",
            PaperDollEquipmentSlot.LEGS to "Pants Dye",
            PaperDollEquipmentSlot.FOOTWEAR to "Shoes Dye",
        ).forEach { (slot, label) ->
            val dye = appearance.tintOverrides[slot]?.primaryPaletteKey?.let { key -> DyePalettes.All.firstOrNull { it.key == key } }
            // An undyed slot shows "Default"; its first step picks the first or last dye.
            ChoiceSelector(label, DyePalettes.All, dye, { it?.displayName ?: "Default" }) { next ->
                onAppearanceChange(
                    appearance.copy(tintOverrides = appearance.tintOverrides + (slot to PaperDollItemTintOverride(next?.key)))
                )
            }
        }
    }
}

/**
 * Needs at least one choice, because both arrows index into the list. When selected is not in
 * choices, indexOf gives -1, so Next picks (−1 + 1) % size = 0, the first entry, and Previous
 * picks the last entry.
 */
@Composable
internal fun <T> ChoiceSelector(label: String, choices: List<T>, selected: T, name: (T) -> String, onChange: (T) -> Unit) {
    val index = choices.indexOf(selected)
    // With four choices, Previous from index 0 jumps to index 3, and Next from index 3 gives 4 % 4
    // = 0. Otherwise each arrow moves one step.
    BrandishSelector(
        atlasResource = R.drawable.ui_spritesheet,
        label = label,
        value = name(selected),
        onPrevious = { onChange(choices[if (index <= 0) choices.lastIndex else index - 1]) },
        onNext = { onChange(choices[(index + 1) % choices.size]) },
    )
}
