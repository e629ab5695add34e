/*
 * Builds a character-creation request from Compose state holders and the chosen class, then sends
 * it through CharacterApi.createCharacter. It reads each state's current value once, serializes
 * the appearance to a JSON string, and passes back the API result unchanged.
 */
package com.torlaza.brandish

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.network.CharacterApi
import com.torlaza.brandish.network.CharacterApiResult
import com.torlaza.brandish.network.CharacterClassResult

internal fun createCharacterRequest(
    token: String,
    selected: CharacterClassResult,
    zodiac: String,
    characterName: MutableState<String>,
    appearance: MutableState<PaperDollAppearance?>,
    birthDay: MutableIntState
): CharacterApiResult {
    // An empty JSON object is sent when no appearance has been chosen
    val appearanceJson = appearance.value?.toJson()?.toString() ?: "{}"
    // Arguments go in order: token, name, class id, appearance JSON, zodiac, birth day.
    return CharacterApi.createCharacter(
        token,
        characterName.value,
        selected.id,
        appearanceJson,
        zodiac,
        birthDay.intValue
    )
}
