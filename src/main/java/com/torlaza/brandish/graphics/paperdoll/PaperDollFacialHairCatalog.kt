/*
 * Parses a JSON raw resource into a map of facial hair styles keyed by style key, then serves
 * lookups and ordered lists from that map. Call load first; get, getStyles and forBodyType all
 * read the one map it builds, and forBodyType filters the sorted list from getStyles.
 */
package com.torlaza.brandish.graphics.paperdoll

import android.content.Context
import com.torlaza.brandish.R
import org.json.JSONObject

/**
 * Resolved catalog of selectable facial hair. Mirrors PaperDollHairCatalog in
 * shape and provides no fallback data — every facial hair style is loaded from
 * paperdoll_facial_hair_catalog.json. If a key cannot be resolved, [get] returns
 * the "none" entry.
 */
class PaperDollFacialHairCatalog private constructor(
    private val stylesByKey: Map<String, PaperDollFacialHairStyle>,
) {
    /**
     * An unknown key falls back to the "none" entry; if that is also absent, error throws
     * IllegalStateException.
     */
    fun get(key: String): PaperDollFacialHairStyle =
        stylesByKey[key] ?: stylesByKey["none"]
        ?: error("Hair catalog must contain a 'none' entry.")

    /**
     * sortedBy is stable, so styles with equal sortOrder keep the map's insertion order.
     */
    fun getStyles(): List<PaperDollFacialHairStyle> = stylesByKey.values.sortedBy { it.sortOrder }

    fun forBodyType(bodyType: PaperDollBodyType): List<PaperDollFacialHairStyle> {
        return getStyles().filter { style ->
            when (bodyType.cellIndex) {
                // cellIndex 0 checks the body A flag and 1 the body B flag; any other index yields
                // an empty list.
                0 -> style.enabledForBodyA
                1 -> style.enabledForBodyB
                else -> false
            }
        }
    }

    companion object {
        fun load(context: Context, resourceId: Int = R.raw.paperdoll_facial_hair_catalog): PaperDollFacialHairCatalog {
            val text = context.resources.openRawResource(resourceId)
                .bufferedReader(Charsets.UTF_8)
                .use { it.readText() }
            val json = JSONObject(text)
            // A missing "facial_hair_styles" array or a missing "key" in any entry makes load
            // throw JSONException.
            val arr = json.getJSONArray("facial_hair_styles")
            val styles = LinkedHashMap<String, PaperDollFacialHairStyle>()
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                // A missing sort_order defaults to the array index, so the entry at index 3 sorts
                // as 3.
                val style = PaperDollFacialHairStyle(
                    key = obj.getString("key"),
                    displayNameKey = obj.optString("display_name_key", "paperdoll_facial_hair_${obj.getString("key")}"),
                    spriteKey = obj.optNullableString("sprite_key"),
                    canDisplayUnderHelmet = obj.optBoolean("can_display_under_helmet", true),
                    enabledForBodyA = obj.optBoolean("enabled_for_body_a", true),
                    enabledForBodyB = obj.optBoolean("enabled_for_body_b", true),
                    sortOrder = obj.optInt("sort_order", i),
                )
                // A duplicate key replaces the earlier style but keeps that style's original
                // insertion position.
                styles[style.key] = style
            }
            return PaperDollFacialHairCatalog(styles)
        }
    }
}
