/*
 * Suspends while CharacterApi fetches the character list for the given token.
 */
package com.torlaza.brandish

import com.torlaza.brandish.network.CharacterApi
import com.torlaza.brandish.network.CharacterApiResult

suspend fun loadCharacters(token: String): CharacterApiResult {
    return CharacterApi.getCharacterList(token)
}
