/*
 * Suspends while CharacterApi fetches the class list for the given token.
 */
package com.torlaza.brandish

import com.torlaza.brandish.network.CharacterApi
import com.torlaza.brandish.network.CharacterApiResult

suspend fun loadCharacterClasses(token: String): CharacterApiResult {
    return CharacterApi.getClasses(token)
}
