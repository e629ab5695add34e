@file:JvmName("PaperDollItemCatalogKt")

package com.torlaza.brandish.graphics.paperdoll.equipment

import org.json.JSONObject

/**
 * Missing keys, JSON null, blank text and the literal text "null" (any case) all become null.
 */
internal fun JSONObject.optNullableString(key: String): String? {
    if (!has(key) || isNull(key)) {
        return null
    }

    return optString(key)
        .takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }
}

/**
 * A missing or non-array "hides_layers" gives an empty set; unknown names are dropped and
 * duplicates collapse.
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
