package com.torlaza.brandish.graphics.paperdoll

import org.json.JSONObject

/**
 * Missing keys, JSON null, blank text and the literal "null" all yield null.
 */
private fun JSONObject.optNullableString(key: String): String? {
    return if (has(key) && !isNull(key)) {
        optString(key).takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }
    } else {
        null
    }
}
