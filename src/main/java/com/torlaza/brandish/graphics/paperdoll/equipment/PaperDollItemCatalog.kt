/*
 * Loads equipment item definitions from a raw JSON resource and serves them by key, or by slot and
 * body type. load reads the top-level "items" array, builds one PaperDollItemStyle per usable
 * entry with defaults for absent fields, and stores them in a map keyed by item key. The catalog
 * exposes no way to change that map after construction. Two extension helpers turn blank or "null"
 * strings into null and parse the hides_layers array.
 */
package com.torlaza.brandish.graphics.paperdoll.equipment

import android.content.Context

import com.torlaza.brandish.R
import com.torlaza.brandish.graphics.paperdoll.PaperDollBodyType

import org.json.JSONObject

class PaperDollItemCatalog private constructor(
    private val itemsByKey: Map<String, PaperDollItemStyle>
) {

    /**
     * This list is rebuilt and sorted on every access. sortedBy is stable, so entries with equal
     * sortOrder keep the map's insertion order.
     */
    val items: List<PaperDollItemStyle>
        get() = itemsByKey.values.sortedBy { it.sortOrder }

    fun get(key: String): PaperDollItemStyle? {
        return itemsByKey[key]
    }

    /**
     * The body type is matched through cellIndex: 0 checks enabledForBodyA and 1 checks
     * enabledForBodyB. Any other index excludes every item.
     */
    fun forSlot(
        slot: PaperDollEquipmentSlot,
        bodyType: PaperDollBodyType
    ): List<PaperDollItemStyle> {
        return items.filter { item ->
            item.slot == slot && when (bodyType.cellIndex) {
                0 -> item.enabledForBodyA
                1 -> item.enabledForBodyB
                else -> false
            }
        }
    }

    companion object {
        fun load(
            context: Context,
            resourceId: Int = R.raw.paperdoll_item_catalog
        ): PaperDollItemCatalog {
            // Reads the whole resource as text, and use closes the reader even if reading throws.
            val json = context.resources.openRawResource(resourceId)
                .bufferedReader()
                .use { it.readText() }

            // A missing or non-array "items" entry throws JSONException, so load fails instead of
            // returning an empty catalog.
            val itemsJson = JSONObject(json).getJSONArray("items")
            val definitions = mutableMapOf<String, PaperDollItemStyle>()

            for (index in 0 until itemsJson.length()) {
                val itemJson = itemsJson.getJSONObject(index)
                // An entry whose slot names no PaperDollEquipmentSlot is skipped silently. A
                // missing "slot" field throws instead, because getString is used.
                val slot = PaperDollEquipmentSlot.fromKey(
                    itemJson.getString("slot")
                ) ?: continue

                // display_name_key defaults to paperdoll_item_<key>, so key "iron_helm" gives
                // "paperdoll_item_iron_helm". Both body flags default to true. sort_order defaults
                // to the entry's array index, so a file without sort orders keeps its file order.
                val item = PaperDollItemStyle(
                    key = itemJson.getString("key"),
                    displayNameKey = itemJson.optString(
                        "display_name_key",
                        "paperdoll_item_${itemJson.getString("key")}"
                    ),
                    slot = slot,
                    spriteKey = itemJson.optNullableString("sprite_key"),
                    backSpriteKey = itemJson.optNullableString("back_sprite_key"),
                    frontSpriteKey = itemJson.optNullableString("front_sprite_key"),
                    weaponClass = itemJson.optNullableString("weapon_class"),
                    occupiesBothHands = itemJson.optBoolean("occupies_both_hands", false),
                    addonSpriteKey = itemJson.optNullableString("addon_sprite_key"),
                    decoSpriteKey = itemJson.optNullableString("deco_sprite_key"),
                    primaryPaletteKey = itemJson.optNullableString("primary_palette_key"),
                    secondaryPaletteKey = itemJson.optNullableString("secondary_palette_key"),
                    enabledForBodyA = itemJson.optBoolean("enabled_for_body_a", true),
                    enabledForBodyB = itemJson.optBoolean("enabled_for_body_b", true),
                    hidesLayers = itemJson.parseHiddenLayers(),
                    hairVisibility = PaperDollHairVisibility.fromKey(
                        itemJson.optString("hair_visibility", "show_all")
                    ),
                    sortOrder = itemJson.optInt("sort_order", index)
                )

                // A later entry with the same key replaces the earlier one but keeps the earlier
                // entry's position in the map.
                definitions[item.key] = item
            }

            return PaperDollItemCatalog(definitions)
        }
    }
}

/**
 * Returns null when the key is absent, JSON null, blank, or the text "null" in any case, so a
 * blank sprite or palette field reads as absent.
 */
internal fun JSONObject.optNullableString(key: String): String? {
    if (!has(key) || isNull(key)) {
        return null
    }

    return optString(key)
        .takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }
}

/**
 * A missing or non-array hides_layers gives an empty set. Unknown names are dropped and duplicates
 * collapse, so ["hat", "HAT ", "wings"] yields {HAT}.
 */
internal fun JSONObject.parseHiddenLayers(): Set<PaperDollHideTarget> {
    val hiddenLayersJson = optJSONArray("hides_layers") ?: return emptySet()

    return buildSet {
        for (index in 0 until hiddenLayersJson.length()) {
            val hiddenLayer = PaperDollHideTarget.fromKey(hiddenLayersJson.getString(index))
            if (hiddenLayer != null) {
                add(hiddenLayer)
            }
        }
    }
}
