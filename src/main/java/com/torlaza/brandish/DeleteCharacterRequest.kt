package com.torlaza.brandish

import com.torlaza.brandish.network.CharacterApi
import com.torlaza.brandish.network.CharacterApiResult

/** Character deletion via the networking layer. */
fun deleteCharacterRequest(token: String, charId: Int): CharacterApiResult {
    // Returns the API result as is; the character list is not reloaded here.
    return CharacterApi.deleteCharacter(token, charId)
}
