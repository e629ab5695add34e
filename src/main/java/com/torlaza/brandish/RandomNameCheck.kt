/*
 * Checks a generated name with the same CharacterApi.checkName call used for typed names.
 */
package com.torlaza.brandish

import com.torlaza.brandish.network.CharacterApi
import com.torlaza.brandish.network.CharacterApiResult

internal fun checkRandomName(token: String, randomName: String): CharacterApiResult {
    return CharacterApi.checkName(token, randomName)
}
