/*
 * Covers SignApi and PlayerApi. Signs are created and deleted with an owner key the caller passes
 * in, and only a matching key deletes. The player list holds one entry for a signed-in user at its
 * latest update.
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
class SignAndPlayerApiTest {
    @get:Rule
    val server = GameServerRule()

    @Test
    fun onlyTheOwnerDeletesItsSign() {
        assertTrue(SignApi.createSign(48.85, 2.35, "Beware", "user_a"))
        val sign = SignApi.getSigns().single()
        assertEquals(listOf("Beware", "user_a"), listOf(sign.message, sign.ownerUserKey))

        // A delete with another key reports false and leaves the sign in place.
        assertFalse(SignApi.deleteSign(sign.id, "user_b"))
        assertEquals(1, SignApi.getSigns().size)
        assertTrue(SignApi.deleteSign(sign.id, "user_a"))
        assertTrue(SignApi.getSigns().isEmpty())
    }

    @Test
    fun aSignedInPlayerIsSeenWhereItLastWas() {
        val token = server.login()
        assertTrue(PlayerApi.updateLocation(token, 1.0, 2.0))
        assertTrue(PlayerApi.updateLocation(token, 1.5, 2.5))
        // An unknown token's update is refused and adds no player.
        assertFalse(PlayerApi.updateLocation("never-issued", 3.0, 4.0))
        // Two updates from one token leave a single entry with the later coordinates.
        assertEquals(listOf(1.5 to 2.5), PlayerApi.getPlayers().map { it.latitude to it.longitude })
    }
}
