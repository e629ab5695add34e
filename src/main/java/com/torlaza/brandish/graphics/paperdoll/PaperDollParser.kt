/*
 * Turns a character's appearance JSON and an optional equipped-items JSON into a
 * PaperDollAppearance, resolving every key through the supplied catalogs and palettes. Appearance
 * fields are read first, with fallbacks. Then each equipped entry fills one slot variable and may
 * record a per-item tint. Last, character-level tint_overrides are merged over those tints field
 * by field. Any exception while parsing is logged and makes the whole result null, so callers
 * never receive a partly built appearance.
 */
package com.torlaza.brandish.graphics.paperdoll

import android.util.Log

import com.torlaza.brandish.graphics.palettes.EyePalettes
import com.torlaza.brandish.graphics.palettes.HairPalettes
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollEquipmentSlot
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemCatalog
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemStyle
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemTintOverride

import org.json.JSONObject

object PaperDollParser {

    /**
     * Returns null when appearanceJson is null or when any step throws. Otherwise every field is
     * filled, with absent keys falling back to body_1, medium skin, brown hair and eyes, and
     * expression1.
     */
    fun parseAppearance(
        appearanceJson: String?,
        equippedItemsJson: String?,
        hairCatalog: PaperDollHairCatalog,
        facialHairCatalog: PaperDollFacialHairCatalog,
        expressionCatalog: PaperDollExpressionCatalog,
        itemCatalog: PaperDollItemCatalog
    ): PaperDollAppearance? {
        if (appearanceJson == null) return null

        return try {
            val root = JSONObject(appearanceJson)

            // Uppercasing lets both spellings match: "body_2" becomes "BODY_2" and "Body2" becomes
            // "BODY2". Any other value, such as "body_3", falls back to BODY_1.
            val bodyTypeRaw = root.optString("body_type", "body_1").uppercase()
            val bodyType = when (bodyTypeRaw) {
                "BODY1", "BODY_1" -> PaperDollBodyType.BODY_1
                "BODY2", "BODY_2" -> PaperDollBodyType.BODY_2
                else -> PaperDollBodyType.BODY_1
            }

            val skinToneKey = root.optString("skin_tone", "medium")
            // This lookup compares keys exactly, so "Fair" does not match "fair" and yields
            // medium, whereas PaperDollSkinTones.get ignores case.
            val skinTone = PaperDollSkinTones.all.firstOrNull { it.key == skinToneKey } ?: PaperDollSkinTones.medium

            // Hair
            val hairStyleKey = root.optString("hair_style", "none")
            val hairStyle = hairCatalog.get(hairStyleKey)

            val hairColorKey = root.optString("hair_color", "brown")
            val hairColor = HairPalettes.get(hairColorKey)

            // Facial Hair
            val facialHairStyleKey = root.optString("facial_hair_style", "none")
            val facialHairStyle = facialHairCatalog.get(facialHairStyleKey)
            // When facial_hair_color is absent, the hair colour key is reused, so both colours
            // resolve from the same palette entry. An explicit value still wins.
            val facialHairColorKey = root.optString("facial_hair_color", hairColorKey)
            val facialHairColor = HairPalettes.get(facialHairColorKey)

            val expressionKey = root.optString("expression", "expression1")
            val expression = expressionCatalog.get(expressionKey)

            val eyeColorKey = root.optString("eye_color", "brown")
            val eyeColor = EyePalettes.get(eyeColorKey)

            // Defaults to true when absent and is passed through unchanged. Nothing in this parser
            // applies it to facialHairColor.
            val matchFacialHair = root.optBoolean("match_facial_hair_color", true)

            // Keyed by slot, so at most one override is kept per slot. Per-item values are written
            // first, and character-level values are merged over them afterwards.
            val tints = mutableMapOf<PaperDollEquipmentSlot, PaperDollItemTintOverride>()

            // --- Parse equipped_items ---
            var equippedFace: PaperDollItemStyle? = null
            var equippedCloak: PaperDollItemStyle? = null
            var equippedHat: PaperDollItemStyle? = null
            var equippedHatAddon: PaperDollItemStyle? = null
            var equippedHatDeco: PaperDollItemStyle? = null
            var equippedTorso: PaperDollItemStyle? = null
            var equippedGloves: PaperDollItemStyle? = null
            var equippedLegs: PaperDollItemStyle? = null
            var equippedFootwear: PaperDollItemStyle? = null
            var equippedBackDeco1: PaperDollItemStyle? = null
            var equippedBackDeco2: PaperDollItemStyle? = null
            var equippedShield: PaperDollItemStyle? = null
            var equippedWeapon: PaperDollItemStyle? = null
            var equippedNecklace: PaperDollItemStyle? = null
            var equippedBelt: PaperDollItemStyle? = null
            var equippedRingLeft: PaperDollItemStyle? = null
            var equippedRingRight: PaperDollItemStyle? = null
            var equippedDeco1: PaperDollItemStyle? = null
            var equippedDeco2: PaperDollItemStyle? = null

            // Besides a Kotlin null, the literal string "null" is treated as no equipment, and
            // then all slots stay null.
            if (equippedItemsJson != null && equippedItemsJson != "null") {
                val equippedRoot = JSONObject(equippedItemsJson)
                val keys = equippedRoot.keys()
                while (keys.hasNext()) {
                    val slotKey = keys.next()
                    // Keys that map to no slot are skipped entirely, including any tint overrides
                    // in their instance_json.
                    val slot = PaperDollEquipmentSlot.fromKey(slotKey) ?: continue

                    // getJSONObject throws if the entry is not an object, which sends control to
                    // the catch block and discards the whole appearance.
                    val itemObj = equippedRoot.getJSONObject(slotKey)
                    val itemKey = itemObj.optString("item_key")

                    val item = itemCatalog.get(itemKey)
                    // An item key missing from the catalog leaves the slot empty, but the tint
                    // code below still runs for that slot.
                    if (item != null) {
                        when (slot) {
                            PaperDollEquipmentSlot.FACE -> equippedFace = item
                            PaperDollEquipmentSlot.CLOAK -> equippedCloak = item
                            PaperDollEquipmentSlot.HAT -> equippedHat = item
                            PaperDollEquipmentSlot.HAT_ADDON -> equippedHatAddon = item
                            PaperDollEquipmentSlot.HAT_DECO -> equippedHatDeco = item
                            PaperDollEquipmentSlot.TORSO -> equippedTorso = item
                            PaperDollEquipmentSlot.GLOVES -> equippedGloves = item
                            PaperDollEquipmentSlot.LEGS -> equippedLegs = item
                            PaperDollEquipmentSlot.FOOTWEAR -> equippedFootwear = item
                            PaperDollEquipmentSlot.BACK_DECO -> {
                                // As with DECO below, a later entry fills equippedBackDeco2.
                                if (equippedBackDeco1 == null) equippedBackDeco1 = item else equippedBackDeco2 = item
                            }
                            // The first DECO entry in iteration order fills equippedDeco1, and
                            // every later one overwrites equippedDeco2, so a third entry replaces
                            // the second.
                            PaperDollEquipmentSlot.DECO -> {
                                if (equippedDeco1 == null) equippedDeco1 = item else equippedDeco2 = item
                            }
                            PaperDollEquipmentSlot.SHIELD -> equippedShield = item
                            PaperDollEquipmentSlot.WEAPON -> equippedWeapon = item
                            PaperDollEquipmentSlot.NECKLACE -> equippedNecklace = item
                            PaperDollEquipmentSlot.BELT -> equippedBelt = item
                            PaperDollEquipmentSlot.RING_LEFT -> equippedRingLeft = item
                            PaperDollEquipmentSlot.RING_RIGHT -> equippedRingRight = item
                            else -> {}
                        }
                    }

                    // Check instance_json for initial tint overrides per item
                    val instanceJsonRaw = itemObj.optString("instance_json")
                    // instance_json holds JSON encoded as a string, so it is parsed a second time.
                    // optString gives an empty string when the key is absent, which this check
                    // skips. Invalid JSON here throws and fails the whole parse.
                    if (instanceJsonRaw.isNotBlank()) {
                        val instanceObj = JSONObject(instanceJsonRaw)
                        if (instanceObj.has("tint_overrides")) {
                            val overrideObj = instanceObj.getJSONObject("tint_overrides")
                            // Two DECO or two BACK_DECO entries share one slot key, so a later
                            // entry with tint_overrides replaces the earlier entry's override.
                            tints[slot] = PaperDollItemTintOverride(
                                primaryPaletteKey = overrideObj.optNullableString("primary"),
                                secondaryPaletteKey = overrideObj.optNullableString("secondary"),
                                effectKey = overrideObj.optNullableString("effect")
                            )
                        }
                    }
                }
            }

            // Merge character-level tint overrides (they take precedence over per-item values)
            if (root.has("tint_overrides")) {
                // Character-level overrides may name slots that have no equipped item, and they
                // still add an entry to tints.
                val overridesObj = root.getJSONObject("tint_overrides")
                val keys = overridesObj.keys()
                while (keys.hasNext()) {
                    val slotKey = keys.next()
                    val slot = PaperDollEquipmentSlot.fromKey(slotKey) ?: continue
                    val overrideObj = overridesObj.getJSONObject(slotKey)

                    val existing = tints[slot]
                    // Each field is merged on its own. An item override of primary "red" and
                    // secondary "blue", combined with a character override of only primary "gold",
                    // gives gold, blue and the item's effect.
                    tints[slot] = PaperDollItemTintOverride(
                        primaryPaletteKey = overrideObj.optNullableString("primary") ?: existing?.primaryPaletteKey,
                        secondaryPaletteKey = overrideObj.optNullableString("secondary") ?: existing?.secondaryPaletteKey,
                        effectKey = overrideObj.optNullableString("effect") ?: existing?.effectKey
                    )
                }
            }

            PaperDollAppearance(
                bodyType = bodyType,
                skinTone = skinTone,
                expressionStyle = expression,
                eyeColor = eyeColor,
                hairStyle = hairStyle,
                hairColor = hairColor,
                facialHairStyle = facialHairStyle,
                facialHairColor = facialHairColor,
                matchFacialHairColor = matchFacialHair,
                equippedFace = equippedFace,
                equippedCloak = equippedCloak,
                equippedHat = equippedHat,
                equippedHatAddon = equippedHatAddon,
                equippedHatDeco = equippedHatDeco,
                equippedTorso = equippedTorso,
                equippedGloves = equippedGloves,
                equippedLegs = equippedLegs,
                equippedFootwear = equippedFootwear,
                equippedBackDeco1 = equippedBackDeco1,
                equippedBackDeco2 = equippedBackDeco2,
                equippedShield = equippedShield,
                equippedWeapon = equippedWeapon,
                equippedNecklace = equippedNecklace,
                equippedBelt = equippedBelt,
                equippedRingLeft = equippedRingLeft,
                equippedRingRight = equippedRingRight,
                equippedDeco1 = equippedDeco1,
                equippedDeco2 = equippedDeco2,
                tintOverrides = tints
            )
        } catch (error: Exception) {
            // Catches every Exception, including a JSONException from malformed input or from
            // getJSONObject on a value that is not an object.
            Log.e("DW_PARSE", "Failed to parse character data", error)
            null
        }
    }

    /**
     * Treats a missing key, a JSON null, a blank string and the text "null" in any case as absent,
     * so "NULL" and "  " both give null while "red" is returned as is.
     */
    private fun JSONObject.optNullableString(key: String): String? {
        if (!has(key) || isNull(key)) return null
        val value = optString(key)
        return value.ifBlank { null }?.takeUnless { it.equals("null", ignoreCase = true) }
    }
}
