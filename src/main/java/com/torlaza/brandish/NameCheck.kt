/*
 * Thin wrapper asking CharacterApi whether a name is free for this token.
 */
package com.torlaza.brandish

import com.torlaza.brandish.network.CharacterApi
import com.torlaza.brandish.network.CharacterApiResult

internal fun checkName(token: String, newName: String): CharacterApiResult {
    return CharacterApi.checkName(token, newName)
}
