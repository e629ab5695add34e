/*
 * Holds a paper-doll character's look as one immutable value: body, skin, face, hair and facial
 * hair, base sprite keys, the item in each equipment slot, and per-slot tint overrides. Callers
 * change it through the with methods, each of which returns a modified copy and leaves the
 * original untouched. Two of those methods keep matchFacialHairColor and facialHairColor
 * consistent with each other. toJson flattens the appearance into a JSONObject keyed by snake_case
 * names.
 */
package com.torlaza.brandish.graphics.paperdoll

import com.torlaza.brandish.graphics.palettes.EyePalette
import com.torlaza.brandish.graphics.palettes.HairPalette
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollEquipmentSlot
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemStyle
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemTintOverride
import org.json.JSONObject

data class PaperDollAppearance(
    val bodyType: PaperDollBodyType,
    val skinTone: SkinTone,
    val expressionStyle: PaperDollExpressionStyle,
    val eyeColor: EyePalette,
    val hairStyle: PaperDollHairStyle,
    val hairColor: HairPalette,
    val facialHairStyle: PaperDollFacialHairStyle,
    val facialHairColor: HairPalette,
    val matchFacialHairColor: Boolean = true,
    val torsoSpriteKey: String = "pd_default_torso",
    val legsSpriteKey: String = "pd_default_legs",
    val showTorso: Boolean = true,
    val showLegs: Boolean = true,
    val helmetEquipped: Boolean = false,

    // ── Equipped items (null = nothing in slot) ───────────────────────────
    val equippedLegs: PaperDollItemStyle? = null,
    val equippedTorso: PaperDollItemStyle? = null,
    val equippedGloves: PaperDollItemStyle? = null,
    val equippedFootwear: PaperDollItemStyle? = null,
    val equippedFace: PaperDollItemStyle? = null,
    val equippedCloak: PaperDollItemStyle? = null,
    val equippedHat: PaperDollItemStyle? = null,
    val equippedBackDeco1: PaperDollItemStyle? = null,
    val equippedBackDeco2: PaperDollItemStyle? = null,
    val equippedHatAddon: PaperDollItemStyle? = null,
    val equippedHatDeco: PaperDollItemStyle? = null,
    val equippedShield: PaperDollItemStyle? = null,
    val equippedWeapon: PaperDollItemStyle? = null,
    val equippedNecklace: PaperDollItemStyle? = null,
    val equippedBelt: PaperDollItemStyle? = null,
    val equippedRingLeft: PaperDollItemStyle? = null,
    val equippedRingRight: PaperDollItemStyle? = null,
    val equippedDeco1: PaperDollItemStyle? = null,
    val equippedDeco2: PaperDollItemStyle? = null,

    /**
     * Per-slot palette and effect overrides. Keyed by [PaperDollEquipmentSlot].
     */
    val tintOverrides: Map<PaperDollEquipmentSlot, PaperDollItemTintOverride> = emptyMap(),
) {
    // Each with method uses the data class copy, so every field it does not name keeps its current
    // value, including the facial hair matching flag.
    fun withBodyType(bodyType: PaperDollBodyType) = copy(bodyType = bodyType)

    fun withHairStyle(hairStyle: PaperDollHairStyle) = copy(hairStyle = hairStyle)

    fun withFacialHairStyle(facialHairStyle: PaperDollFacialHairStyle) = copy(facialHairStyle = facialHairStyle)

    // Turning matching on copies the hair colour to the facial hair at once; turning it off keeps it.
    fun withMatchFacialHairColor(match: Boolean) =
        copy(matchFacialHairColor = match, facialHairColor = if (match) hairColor else facialHairColor)

    // A facial hair colour picked by hand stops following the hair colour.
    fun withFacialHairColor(color: HairPalette) = copy(facialHairColor = color, matchFacialHairColor = false)

    // Only the customisation, equipment and tint fields are written; torsoSpriteKey,
    // legsSpriteKey, showTorso, showLegs and helmetEquipped do not appear in the output.
    fun toJson(): JSONObject = JSONObject().apply {
        // Body type is stored as its constant name in lower case, unlike the other fields, which
        // use their key property.
        put("body_type", bodyType.name.lowercase())
        put("skin_tone", skinTone.key)
        put("expression", expressionStyle.key)
        put("eye_color", eyeColor.key)
        put("hair_style", hairStyle.key)
        put("hair_color", hairColor.key)
        put("facial_hair_style", facialHairStyle.key)
        put("facial_hair_color", facialHairColor.key)
        put("match_facial_hair_color", matchFacialHairColor)
        // In org.json, put with a null value removes the key, so an empty slot is left out of the
        // object entirely rather than written as null, and a reader must treat a missing equipped_
        // key as an empty slot.
        put("equipped_legs", equippedLegs?.key)
        put("equipped_torso", equippedTorso?.key)
        put("equipped_gloves", equippedGloves?.key)
        put("equipped_footwear", equippedFootwear?.key)
        put("equipped_face", equippedFace?.key)
        put("equipped_cloak", equippedCloak?.key)
        put("equipped_hat", equippedHat?.key)
        put("equipped_back_deco1", equippedBackDeco1?.key)
        put("equipped_back_deco2", equippedBackDeco2?.key)
        put("equipped_hat_addon", equippedHatAddon?.key)
        put("equipped_hat_deco", equippedHatDeco?.key)
        put("equipped_shield", equippedShield?.key)
        put("equipped_weapon", equippedWeapon?.key)
        put("equipped_necklace", equippedNecklace?.key)
        put("equipped_belt", equippedBelt?.key)
        put("equipped_ring_left", equippedRingLeft?.key)
        put("equipped_ring_right", equippedRingRight?.key)
        put("equipped_deco1", equippedDeco1?.key)
        put("equipped_deco2", equippedDeco2?.key)
        // The tint_overrides object is always written, and it is empty when no slot has an
        // override.
        put("tint_overrides", JSONObject().apply {
            tintOverrides.forEach { (slot, override) ->
                put(slot.name.lowercase(), JSONObject().apply {
                    put("primary", override.primaryPaletteKey)
                    put("secondary", override.secondaryPaletteKey)
                    put("effect", override.effectKey)
                })
            }
        })
    }
}
