package com.torlaza.brandish.graphics.paperdoll

import org.json.JSONObject

/**
 * Returns null when the key is absent, JSON null, blank or the text "null" in any case.
 */
internal fun JSONObject.optNullableString(key: String): String? {
    if (!has(key) || isNull(key)) return null

    val value = optString(key)
    return value.takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }
}
