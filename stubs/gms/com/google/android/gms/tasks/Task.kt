// Stand-in for Play services' Task, already complete (see stubs/gms/.../signin/GoogleSignIn.kt).
package com.google.android.gms.tasks

class Task<T>(private val result: T? = null, private val exception: Exception? = null) {
    /** Returns the result, or throws the failure when it is of [exceptionType]. */
    fun <X : Throwable> getResult(exceptionType: Class<X>): T {
        exception?.let { if (exceptionType.isInstance(it)) throw exceptionType.cast(it) else throw RuntimeException(it) }
        return result!!
    }
}
