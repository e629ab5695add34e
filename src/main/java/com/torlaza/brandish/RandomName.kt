/*
 * Thin wrapper that fetches a server-suggested character name through CharacterApi.
 */
package com.torlaza.brandish

import com.torlaza.brandish.network.CharacterApi
import com.torlaza.brandish.network.CharacterApiResult

internal fun randomName(token: String): CharacterApiResult {
    return CharacterApi.randomName(token)
}
