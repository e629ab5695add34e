/*
 * Signs the user in with a Google ID token. It reads identity claims from the decoded token and
 * sends them to the server login on the IO dispatcher. On success it applies the session, stores
 * the token and moves to mode select. Any failure is only logged, and the UI states are left as
 * they were.
 */
package com.torlaza.brandish

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.torlaza.brandish.navigation.AppScreen
import com.torlaza.brandish.network.AuthApi
import com.torlaza.brandish.player.SessionStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun googleSignIn(
    idToken: String,
    context: Context,
    isLoggedInState: MutableState<Boolean>,
    startupGateState: MutableState<StartupGate>,
    currentScreenState: MutableState<AppScreen>
) {
    try {
        val payload = decodeGoogleIdToken(idToken)
        // Sub and email are read without a presence check, while name and picture are sent as null
        // when their keys are absent.
        val googleSub = payload.optString("sub")
        val email = payload.optString("email")
        val displayName = if (payload.has("name")) payload.optString("name") else null
        val avatarUrl = if (payload.has("picture")) payload.optString("picture") else null

        val loginResult = withContext(Dispatchers.IO) {
            AuthApi.googleLogin(
                idToken = idToken,
                googleSub = googleSub,
                email = email,
                displayName = displayName,
                avatarUrl = avatarUrl
            )
        }

        // This returns before any session state is applied, so the user stays on the current
        // screen.
        if (!loginResult.success) {
            Log.e("DW_AUTH", "Server login failed: ${loginResult.error}")
            return
        }

        applySessionFromLogin(loginResult)
        // The token is saved only if the server returned one, but the logged-in states below are
        // set either way.
        loginResult.sessionToken?.let { token ->
            SessionStorage.saveSessionToken(context, token)
        }

        isLoggedInState.value = true
        startupGateState.value = StartupGate.LoggedIn
        currentScreenState.value = AppScreen.ModeSelect
    } catch (e: Exception) {
        Log.e("DW_AUTH", "Google login failed", e)
    }
}
