package com.torlaza.brandish.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.torlaza.brandish.controllers.audio.SfxController
import com.torlaza.brandish.graphics.palettes.DyePalettes
import com.torlaza.brandish.graphics.palettes.EyePalette
import com.torlaza.brandish.graphics.palettes.EyePalettes
import com.torlaza.brandish.graphics.palettes.HairPalette
import com.torlaza.brandish.graphics.palettes.HairPalettes
import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.graphics.paperdoll.PaperDollBodyType
import com.torlaza.brandish.graphics.paperdoll.PaperDollExpressionCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollExpressionStyle
import com.torlaza.brandish.graphics.paperdoll.PaperDollFacialHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollFacialHairStyle
import com.torlaza.brandish.graphics.paperdoll.PaperDollHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollHairStyle
import com.torlaza.brandish.graphics.paperdoll.PaperDollSkinTones
import com.torlaza.brandish.graphics.paperdoll.SkinTone
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollEquipmentSlot
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemTintOverride

// Plays the sound of the randomize button.
private fun onRandomizePress(context: Context) {
    SfxController.randomizePress(context)
}

private fun randomizeAppearance(
    appearance: PaperDollAppearance,
    expressionCatalog: PaperDollExpressionCatalog,
    hairCatalog: PaperDollHairCatalog,
    facialHairCatalog: PaperDollFacialHairCatalog,
    onAppearanceChange: (PaperDollAppearance) -> Unit
) {
    // Body type is picked first because the expression, hair and facial hair lists all depend on
    // it.
    val nextBodyType = PaperDollBodyType.entries.random()
    val nextSkinTone = PaperDollSkinTones.all.random()
    
    val expressionOptions = expressionCatalog.forBodyType(nextBodyType)
    // If the catalog has no expressions for the body type, randomOrNull() gives null and first()
    // then throws. The same holds for hair and facial hair below.
    val nextExpression = expressionOptions.randomOrNull() ?: expressionOptions.first()
    val nextEyeColor = EyePalettes.all.random()
    val hairOptions = hairCatalog.forBodyType(nextBodyType)
    val nextHairStyle = hairOptions.randomOrNull() ?: hairOptions.first()
    val nextHairColor = HairPalettes.all.random()
    val facialHairOptions = facialHairCatalog.forBodyType(nextBodyType)
    // BODY_2 always gets the "none" facial hair when that key exists, and otherwise the first
    // option, never a random one.
    val nextFacialHairStyle = if (nextBodyType == PaperDollBodyType.BODY_2) {
        facialHairOptions.firstOrNull { it.key == "none" } ?: facialHairOptions.first()
    } else {
        facialHairOptions.randomOrNull() ?: facialHairOptions.first()
    }
    val nextMatchFacialHairColor = listOf(true, false).random()
    // When the match flag comes out true, facial hair takes the same color as the hair. This keeps
    // the rule that onHairColorChange relies on.
    val nextFacialHairColor = if (nextMatchFacialHairColor) nextHairColor else HairPalettes.all.random()
    
    // Randomize equipment tints
    val nextTintOverrides = mapOf(
        PaperDollEquipmentSlot.TORSO to PaperDollItemTintOverride(DyePalettes.all.random().key),
        PaperDollEquipmentSlot.LEGS to PaperDollItemTintOverride(DyePalettes.all.random().key),
        PaperDollEquipmentSlot.FOOTWEAR to PaperDollItemTintOverride(DyePalettes.all.random().key)
    )

    // The tint map replaces any earlier one, so overrides for slots other than torso, legs and
    // footwear are dropped. Fields not listed here are kept from the current appearance.
    onAppearanceChange(
        appearance.copy(
            bodyType = nextBodyType,
            skinTone = nextSkinTone,
            expressionStyle = nextExpression,
            eyeColor = nextEyeColor,
            hairStyle = nextHairStyle,
            hairColor = nextHairColor,
            facialHairStyle = nextFacialHairStyle,
            facialHairColor = nextFacialHairColor,
            matchFacialHairColor = nextMatchFacialHairColor,
            tintOverrides = nextTintOverrides
        )
    )
}

private fun onBodyTypeChange(
    appearance: PaperDollAppearance,
    nextBodyType: PaperDollBodyType,
    hairCatalog: PaperDollHairCatalog,
    facialHairCatalog: PaperDollFacialHairCatalog,
    expressionCatalog: PaperDollExpressionCatalog,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    val nextHairPresets = hairCatalog.forBodyType(nextBodyType)
    val nextFacialHairPresets = facialHairCatalog.forBodyType(nextBodyType)
    val nextExpressionPresets = expressionCatalog.forBodyType(nextBodyType)

    // A style is kept only if its key also exists for the new body type. Otherwise it falls back
    // to "none", then to the first preset. An empty preset list throws.
    val nextHairStyle = appearance.hairStyle.takeIf { style -> nextHairPresets.any { it.key == style.key } }
        ?: nextHairPresets.firstOrNull { it.key == "none" }
        ?: nextHairPresets.first()
    val nextFacialHairStyle = appearance.facialHairStyle.takeIf { style -> nextFacialHairPresets.any { it.key == style.key } }
        ?: nextFacialHairPresets.firstOrNull { it.key == "none" }
        ?: nextFacialHairPresets.first()
    // Expressions have no "none" fallback, so an unknown key drops straight to the first preset.
    val nextExpressionStyle = appearance.expressionStyle.takeIf { style -> nextExpressionPresets.any { it.key == style.key } }
        ?: nextExpressionPresets.first()

    // Skin tone, eye color, hair and facial hair colors and tints carry over unchanged across body
    // types.
    onAppearanceChange(
        appearance.copy(
            bodyType = nextBodyType,
            expressionStyle = nextExpressionStyle,
            hairStyle = nextHairStyle,
            facialHairStyle = nextFacialHairStyle,
        ),
    )
}

private fun onSkinToneChange(
    appearance: PaperDollAppearance,
    nextSkinTone: SkinTone,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    onAppearanceChange(appearance.copy(skinTone = nextSkinTone))
}

private fun onExpressionChange(
    appearance: PaperDollAppearance,
    nextExpressionStyle: PaperDollExpressionStyle,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    onAppearanceChange(appearance.copy(expressionStyle = nextExpressionStyle))
}

private fun onEyeColorChange(
    appearance: PaperDollAppearance,
    nextEyeColor: EyePalette,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    onAppearanceChange(appearance.copy(eyeColor = nextEyeColor))
}

private fun onHairStyleChange(
    appearance: PaperDollAppearance,
    nextHairStyle: PaperDollHairStyle,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    onAppearanceChange(appearance.copy(hairStyle = nextHairStyle))
}

private fun onHairColorChange(
    appearance: PaperDollAppearance,
    nextHairColor: HairPalette,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    // While the match flag is on, facial hair color follows every hair color change.
    onAppearanceChange(
        appearance.copy(
            hairColor = nextHairColor,
            facialHairColor = if (appearance.matchFacialHairColor) nextHairColor else appearance.facialHairColor,
        ),
    )
}

private fun onFacialHairStyleChange(
    appearance: PaperDollAppearance,
    nextStyle: PaperDollFacialHairStyle,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    onAppearanceChange(appearance.copy(facialHairStyle = nextStyle))
}

private fun onMatchFacialHairToggle(
    appearance: PaperDollAppearance,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    // Turning matching on copies the current hair color at once. Turning it off leaves the facial
    // hair color as it is.
    val nextMatch = !appearance.matchFacialHairColor
    onAppearanceChange(
        appearance.copy(
            matchFacialHairColor = nextMatch,
            facialHairColor = if (nextMatch) appearance.hairColor else appearance.facialHairColor,
        ),
    )
}

// Picking a facial hair color by hand stops it from following the hair color.
private fun onFacialHairColorChange(
    appearance: PaperDollAppearance,
    nextColor: HairPalette,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    onAppearanceChange(appearance.copy(facialHairColor = nextColor, matchFacialHairColor = false))
}

private fun onTabSelected(selectedTabIdState: MutableState<String>, newTabId: String) {
    selectedTabIdState.value = newTabId
}
