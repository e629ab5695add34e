/*
 * Checks checkForUpdate against a GameServerRule reporting version 7: it returns that version, not
 * forced, and returns null once the server stops.
 */
package com.torlaza.brandish

import com.torlaza.brandish.network.GameServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test

class UpdateCheckTest {
    @get:Rule
    val server = GameServerRule(latestVersionCode = 7)

    @Test
    fun aNewerVersionIsReportedAndAnUnreachableServerGivesNone() {
        val update = checkForUpdate()!!
        assertEquals(7, update.latestVersionCode)
        assertEquals(false, update.forceUpdate)

        server.server.stop()
        assertNull(checkForUpdate())
    }
}
