package com.torlaza.brandish

import com.torlaza.brandish.network.AuthApi

/** Saved-session validation via the networking layer. */
fun validateSavedSession(savedToken: String): AuthApi.LoginResult {
    // Returns the AuthApi result unchanged; no session state is updated here.
    return AuthApi.validateSession(savedToken)
}
