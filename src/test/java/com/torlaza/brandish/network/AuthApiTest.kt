/*
 * Exercises AuthApi against the server started by GameServerRule. A login issues a session whose
 * token validates back to the same user and profile, a second login with the same subject id
 * reuses that user, and a token never issued is refused with an HTTP 401 error text.
 */
package com.torlaza.brandish.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthApiTest {
    @get:Rule
    val server = GameServerRule()

    @Test
    fun loginIssuesASessionThatValidatesAndAnUnknownTokenIsRefused() {
        val login = AuthApi.googleLogin("id-token", "sub-7", "hero@mail.test", "Hero", null)
        assertTrue(login.success)
        // A newly signed-in account has no character yet.
        assertFalse(login.hasCharacter)
        val token = login.sessionToken!!

        val session = AuthApi.validateSession(token)
        assertTrue(session.success)
        assertEquals(login.userId, session.userId)
        assertEquals("hero@mail.test", session.email)
        assertEquals("Hero", session.displayName)
        assertEquals(token, session.sessionToken)
        // The same Google account signs in to the same user.
        assertEquals(login.userId, AuthApi.googleLogin("id-token-2", "sub-7", "hero@mail.test", null, null).userId)

        val refused = AuthApi.validateSession("never-issued")
        assertFalse(refused.success)
        // A refusal comes back as a result with success false and an error beginning with the HTTP
        // status, not as a thrown exception.
        assertTrue(refused.error!!.startsWith("HTTP 401"))
    }
}
