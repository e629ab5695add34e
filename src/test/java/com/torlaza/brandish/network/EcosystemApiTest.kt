/*
 * Checks that ensureEcosystem maps nearby positions onto one tile. The first call creates it; a
 * point 0.001 degrees away returns the same tile key and ecosystem id with created false; a
 * distant point gets another tile. An unknown token gets a non-success result.
 */
package com.torlaza.brandish.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EcosystemApiTest {
    @get:Rule
    val server = GameServerRule()

    @Test
    fun aPositionsTileIsCreatedOnceAndAnUnknownTokenIsRefused() {
        val token = server.login()
        val first = EcosystemApi.ensureEcosystem(token, 48.851, 2.351)
        assertTrue(first.success && first.created)
        // Moving 0.001 degrees on each axis is expected to stay inside the same tile.
        val again = EcosystemApi.ensureEcosystem(token, 48.852, 2.352)
        assertEquals(listOf(true, false), listOf(again.success, again.created))
        assertEquals(first.tileKey, again.tileKey)
        assertEquals(first.ecosystemId, again.ecosystemId)
        assertNotEquals(first.tileKey, EcosystemApi.ensureEcosystem(token, 40.0, -3.7).tileKey)

        // Even here the refusal is a result carrying the HTTP 401 text, not an exception.
        val refused = EcosystemApi.ensureEcosystem("never-issued", 48.851, 2.351)
        assertFalse(refused.success)
        assertTrue(refused.error!!.startsWith("HTTP 401"))
    }
}
