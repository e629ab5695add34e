/*
 * Holds one parsed CharacterApi reply; its defaults match the fallbacks used there, so a failed
 * call carries only success and error.
 */
package com.torlaza.brandish.network

data class CharacterApiResult(
    val success: Boolean,
    val character: AuthApi.CharacterResult? = null,
    val characters: List<CharacterListItem> = emptyList(),
    val maxSlots: Int = 4,
    val unlockedSlots: Int = 2,
    val classes: List<CharacterClassResult> = emptyList(),
    val suggestedName: String? = null,
    val available: Boolean? = null,
    val error: String? = null
)
