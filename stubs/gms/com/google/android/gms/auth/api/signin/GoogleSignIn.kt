// Stand-in for Google Play services sign-in (play-services-auth is not served here), with only the
// members that auth/GoogleAuthManager.kt calls. It signs nothing and checks nothing: the sign-in
// intent opens no account picker, and whoever answers it (a test, or the run's host) puts the
// account's claims into the result intent as extras "sub", "email", "name" and "picture". The
// account's id token is an unsigned JWT carrying those claims.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.util.Base64
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import org.json.JSONObject

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"

    /** Status code of a sign-in the user cancelled, as Play services reports it. */
    const val SIGN_IN_CANCELLED = 12501

    fun getClient(activity: Activity, @Suppress("UNUSED_PARAMETER") options: GoogleSignInOptions) = GoogleSignInClient(activity)

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val sub = data?.getStringExtra("sub")
            ?: return Task(exception = ApiException(SIGN_IN_CANCELLED, "Sign-in cancelled"))
        val claims = JSONObject().put("sub", sub)
        listOf("email", "name", "picture").forEach { key -> data.getStringExtra(key)?.let { claims.put(key, it) } }
        return Task(result = GoogleSignInAccount(jwt(claims)))
    }

    private fun jwt(claims: JSONObject): String {
        val flags = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        fun part(json: JSONObject) = Base64.encodeToString(json.toString().toByteArray(), flags)
        return part(JSONObject().put("alg", "none").put("typ", "JWT")) + "." + part(claims) + "."
    }
}

class GoogleSignInClient(private val activity: Activity) {
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(activity.packageName)
}

/** Takes the options the app asks for; the stand-in has no use for them. */
class GoogleSignInOptions private constructor() {
    class Builder(@Suppress("UNUSED_PARAMETER") from: GoogleSignInOptions) {
        fun requestIdToken(@Suppress("UNUSED_PARAMETER") serverClientId: String) = this
        fun requestEmail() = this
        fun build() = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInAccount(val idToken: String?)
