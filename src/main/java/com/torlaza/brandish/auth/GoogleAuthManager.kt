/*
 * Wraps Google Sign-In for one activity: the caller launches the intent from getSignInIntent, then
 * passes the returned result data to getIdTokenFromResult, which pulls out the signed-in account's
 * ID token. The client is built on first use, with options asking for an ID token for the given
 * web client ID and for the email.
 */
package com.torlaza.brandish.auth

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

class GoogleAuthManager(
    private val activity: Activity
) {
    /**
     * lazy builds the client once, on first access, bound to the activity passed to the
     * constructor.
     */
    private val googleSignInClient: GoogleSignInClient by lazy {
        val gso = GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_SIGN_IN
        )
            .requestIdToken(
                "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"
            )
            .requestEmail()
            .build()

        GoogleSignIn.getClient(activity, gso)
    }

    fun getSignInIntent(): Intent {
        return googleSignInClient.signInIntent
    }

    /**
     * Returns null when the result carries an ApiException, such as a cancelled sign-in, after
     * printing its status code; idToken can itself be null.
     */
    fun getIdTokenFromResult(data: Intent?): String? {
        return try {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            val account = task.getResult(ApiException::class.java)

            account.idToken
        } catch (e: ApiException) {
            println("GOOGLE SIGN IN ERROR: ${e.statusCode} - ${e.message}")
            e.printStackTrace()

            null
        }
    }
}
