package com.torlaza.brandish.graphics.paperdoll

import android.content.Context
import com.torlaza.brandish.R
import org.json.JSONObject

/**
 * Resolved set of hair styles for the paper-doll. There is no fallback table —
 * every style lives in paperdoll_hair_catalog.json and the JSON is the single
 * source of truth.
 *
 * Lookups always succeed for keys that appear in the catalog; if a key is not
 * in the loaded catalog, [get] returns the "none" entry.
 */
class PaperDollHairCatalog private constructor(
    private val stylesByKey: Map<String, PaperDollHairStyle>,
) {
    /**
     * An unknown key falls back to "none". Load never checks that this entry exists, so the error
     * only fires on a lookup miss.
     */
    fun get(key: String): PaperDollHairStyle =
        stylesByKey[key] ?: stylesByKey["none"]
        ?: error("Hair catalog must contain a 'none' entry.")

    /**
     * Returns styles enabled for the given body type.
     */
    fun forBodyType(bodyType: PaperDollBodyType): List<PaperDollHairStyle> {
        // Only cellIndex 0 and 1 are mapped; any other body type gets an empty list.
        return getStyles().filter { style ->
            when (bodyType.cellIndex) {
                0 -> style.enabledForBodyA
                1 -> style.enabledForBodyB
                else -> false
            }
        }
    }

    /**
     * Category rank sorts first and sort_order only breaks ties: a "Formal" style with sort_order
     * 1 lists after an "Everyday" one with sort_order 50. Category names match case-sensitively,
     * and unlisted ones rank 100, after all listed ones.
     */
    fun getStyles(): List<PaperDollHairStyle> {
        return stylesByKey.values.sortedWith(
            compareBy<PaperDollHairStyle> { getCategoryPriority(it.category) }
                .thenBy { it.sortOrder }
        )
    }

    // Priority order for player-facing presentation (categorical first, then JSON sort_order).
    private fun getCategoryPriority(category: String): Int = when (category) {
        "Everyday" -> 10
        "Office Casual" -> 20
        "Formal" -> 30
        "Edgy" -> 40
        "Fantasy" -> 50
        "Cultural" -> 60
        "Homage" -> 70
        else -> 100
    }

    companion object {
        fun load(context: Context, resourceId: Int = R.raw.paperdoll_hair_catalog): PaperDollHairCatalog {
            val text = context.resources.openRawResource(resourceId)
                .bufferedReader(Charsets.UTF_8)
                .use { it.readText() }
            val json = JSONObject(text)
            // A missing "hair_styles" array, or any entry without "key", throws JSONException and
            // fails the whole load.
            val arr = json.getJSONArray("hair_styles")
            val styles = LinkedHashMap<String, PaperDollHairStyle>()
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                // A missing category reads as "Everyday". A missing sort_order becomes the array
                // index, so entries without one keep their file order among themselves.
                val style = PaperDollHairStyle(
                    key = obj.getString("key"),
                    displayNameKey = obj.optString("display_name_key", "paperdoll_hair_${obj.getString("key")}"),
                    frontSpriteKey = obj.optNullableString("front_sprite_key"),
                    backSpriteKey = obj.optNullableString("back_sprite_key"),
                    canDisplayUnderHelmet = obj.optBoolean("can_display_under_helmet", true),
                    enabledForBodyA = obj.optBoolean("enabled_for_body_a", true),
                    enabledForBodyB = obj.optBoolean("enabled_for_body_b", true),
                    category = obj.optString("category", "Everyday"),
                    sortOrder = obj.optInt("sort_order", i),
                )
                // A repeated key replaces the earlier style but keeps the earlier entry's slot in
                // the map's iteration order.
                styles[style.key] = style
            }
            return PaperDollHairCatalog(styles)
        }
    }
}
