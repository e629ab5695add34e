// Stand-in for Play services' ApiException (see stubs/gms/.../signin/GoogleSignIn.kt).
package com.google.android.gms.common.api

class ApiException(val statusCode: Int, message: String) : Exception("$statusCode: $message")
