/*
 * Builds a read-only lookup of expression styles from a raw JSON resource. load parses the
 * "expression_styles" array into a map in JSON order, and the instance methods list, look up or
 * filter those styles. A lookup by an unknown key falls back to the "expression1" entry.
 */
package com.torlaza.brandish.graphics.paperdoll

import android.content.Context
import com.torlaza.brandish.R
import org.json.JSONObject

class PaperDollExpressionCatalog private constructor(
    private val stylesByKey: Map<String, PaperDollExpressionStyle>
) {


    fun getStyles(): List<PaperDollExpressionStyle> {
        // Sorted again on each call. Ties in sortOrder keep JSON order, because the map keeps
        // insertion order and sortedBy is stable.
        return stylesByKey.values.sortedBy { it.sortOrder }
    }

    fun get(key: String): PaperDollExpressionStyle {
        return stylesByKey[key]
            ?: stylesByKey["expression1"]
            ?: error("Hair catalog must contain a 'expression1' entry.")
    }

    fun forBodyType(bodyType: PaperDollBodyType): List<PaperDollExpressionStyle> {
        return getStyles().filter { style ->
            when (bodyType.cellIndex) {
                0 -> style.enabledForBodyA
                1 -> style.enabledForBodyB
                else -> false
            }
        }
    }
    companion object {
        fun load(
            context: Context,
            resourceId: Int = R.raw.paperdoll_expression_catalog
        ): PaperDollExpressionCatalog {
            val json = context.resources
                .openRawResource(resourceId)
                .bufferedReader()
                .use { it.readText() }

            val root = JSONObject(json)
            val stylesJson = root.getJSONArray("expression_styles")

            val stylesByKey = mutableMapOf<String, PaperDollExpressionStyle>()

            for (i in 0 until stylesJson.length()) {
                val obj = stylesJson.getJSONObject(i)

                // Missing optional fields take defaults: both body flags are true and sortOrder is
                // the array index i, so entry 2 with no sort_order sorts as 2.
                val style = PaperDollExpressionStyle(
                    key = obj.getString("key"),
                    displayNameKey = obj.optString(
                        "display_name_key",
                        "paperdoll_facial_hair_${obj.getString("key")}"
                    ),
                    spriteKey = obj.optNullableString("sprite_key"),
                    enabledForBodyA = obj.optBoolean("enabled_for_body_a", true),
                    enabledForBodyB = obj.optBoolean("enabled_for_body_b", true),
                    sortOrder = obj.optInt("sort_order", i)
                )

                // A repeated key overwrites the earlier entry.
                stylesByKey[style.key] = style
            }

            return PaperDollExpressionCatalog(stylesByKey)
        }
    }
}

/**
 * Yields null for an absent key, a JSON null, a blank string or the literal text "null" in any
 * letter case.
 */
internal fun JSONObject.optNullableString(key: String): String? {
    if (!has(key) || isNull(key)) return null

    val value = optString(key)
    return value.takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }
}
